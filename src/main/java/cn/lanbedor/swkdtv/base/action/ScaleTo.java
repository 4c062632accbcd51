/*
 * Changes a sprite's logic scale linearly from its current value to a target; getWidth and
 * getHeight multiply by that scale.
 */
package cn.lanbedor.swkdtv.base.action;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

public class ScaleTo extends Action {

	private float startScale;
	private float endScale; 
	private float delta;					
	public static ScaleTo actionWithDuration(Sprite sprite, long duration,
			float sca) {
		ScaleTo scaleto = new ScaleTo();
		scaleto.endScale = sca;		
		scaleto.duration = duration;
		scaleto.sprite = sprite;
		scaleto.setTotalStep();
		return scaleto;
	}

	@Override
	public void runAction() {
		super.runAction();
		if(this.sprite==null){
			return;
		}
		this.startScale = this.sprite.scale();
		if ( this.startScale <= 0 ) {
			// With a start scale of 0 or less, delta keeps its earlier value (0 on a new action),
			// so the sprite holds its current scale.
			return;
		}
		this.delta = this.endScale - this.startScale;
	}

	@Override
	public void update() {
		super.update();
		if(this.sprite==null || this.state!=1){
			return;
		}
		// Going from 1 to 2 over 50 steps gives scale 1.5 at step 25.
		float t = this.step * 1.0f / totalstep * 1.0f;
		this.sprite.scale(this.startScale+this.delta*t);
	}
}
