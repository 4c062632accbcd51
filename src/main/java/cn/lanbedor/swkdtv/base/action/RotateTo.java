/*
 * Turns a sprite's stored angle linearly from its current value to a target angle. Sprite.onDraw
 * applies that angle about the sprite's on-screen centre.
 */
package cn.lanbedor.swkdtv.base.action;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

public class RotateTo extends Action {

	private float startRotate;
	private float endRotate; 
	private float delta;					
	public static RotateTo actionWithDuration(Sprite sprite, long duration,
			float sca) {
		RotateTo rotateto = new RotateTo();
		rotateto.endRotate= sca;		
		rotateto.duration = duration;
		rotateto.sprite = sprite;
		rotateto.setTotalStep();
		return rotateto;
	}

	@Override
	public void runAction() {
		super.runAction();
		if(this.sprite==null){
			return;
		}
		this.startRotate  = this.sprite.rotate();
		// The angle does not wrap: going from 350 to 10 turns 340 degrees backwards, not 20
		// forwards.
		this.delta = this.endRotate - this.startRotate;
	}

	@Override
	public void update() {
		super.update();
		if(this.sprite==null || this.state!=1){
			return;
		}
		float t = this.step * 1.0f / totalstep * 1.0f;
		this.sprite.rotate(this.startRotate+this.delta*t);
	}
}
