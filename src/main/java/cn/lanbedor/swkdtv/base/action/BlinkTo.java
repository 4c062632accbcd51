package cn.lanbedor.swkdtv.base.action;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

public class BlinkTo extends Action {

	private int times;
	private float delta;
	
	public static BlinkTo actionWithDuration(Sprite sprite, long duration,
			int times) {
		BlinkTo blinkto = new BlinkTo();
		// Each blink is two toggles.
		blinkto.times = times*2;
		blinkto.duration = duration;
		blinkto.sprite = sprite;
		blinkto.setTotalStep();
		return blinkto;
	}

	@Override
	public void runAction() {
		super.runAction();
		if(this.sprite==null){
			return;
		}
		// Integer division: 50 steps with 3 blinks (6 toggles) toggles every 8 steps; at least every
		// step when there are fewer steps than toggles.
		this.delta=Math.max(1, this.totalstep/Math.max(1, this.times));
	}

	@Override
	public void update() {
		super.update();
		if(this.sprite==null || this.state!=1){
			return;
		}
		if(this.times>0 && this.step%this.delta==0){
			// Any alpha above 0 becomes 0, otherwise 1.
			float f=(this.sprite.getAlpha()>0)?0:1.0f;
			this.sprite.setAlpha(f);
		}		
	}	
}
