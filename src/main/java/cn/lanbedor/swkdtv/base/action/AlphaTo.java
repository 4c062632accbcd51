/*
 * Fades a sprite's alpha linearly from a given start value to an end value over the action's
 * steps.
 */
package cn.lanbedor.swkdtv.base.action;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

public class AlphaTo extends Action {

	private float startAlpha;
	private float endAlpha;
	private float delta;
	
	public static Action actionWithDuration(Sprite sprite, long duration,
			float frm, float to) {
		AlphaTo alpahTo = new AlphaTo();
		alpahTo.startAlpha = frm;
		alpahTo.endAlpha = to;
		alpahTo.duration = duration;
		alpahTo.sprite = sprite;
		alpahTo.setTotalStep();
		return alpahTo;
	}
	
	@Override
	public void runAction() {
		super.runAction();
		if(this.sprite==null){
			return;
		}
		this.delta = this.endAlpha - this.startAlpha;		
	}

	@Override
	public void update() {
		super.update();
		if(this.sprite==null || this.state!=1){
			return;
		}		
		// t goes from 0 to 1. With 50 steps, a fade from 0 to 1 reaches alpha 0.5 at step 25.
		float t = this.step * 1.0f / totalstep * 1.0f;
		this.sprite.setAlpha(this.startAlpha + this.delta * t);
	}
}
