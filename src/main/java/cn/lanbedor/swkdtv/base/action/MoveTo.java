/*
 * Moves a sprite in a straight line to a fixed target. The start point is whatever position the
 * sprite has when the action begins.
 */
package cn.lanbedor.swkdtv.base.action;

import android.graphics.PointF;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

public class MoveTo extends Action {

	private PointF startPosition;
	private PointF endPosition; 
	private PointF delta;
	
	public static MoveTo actionWithDuration(Sprite sprite, long duration,
			float x, float y) {
		return MoveTo.actionWithDuration(sprite, duration, new PointF(x,y));
	}	
	
	public static MoveTo actionWithDuration(Sprite sprite, long duration,
			PointF pos) {
		MoveTo moveto = new MoveTo();
		moveto.endPosition = pos;		
		moveto.duration = duration;
		moveto.sprite = sprite;
		moveto.setTotalStep();
		return moveto;
	}
	
	@Override
	public void runAction() {
		super.runAction();
		// The start is read here and not in the factory, so a MoveTo queued behind other actions
		// starts from wherever they left the sprite.
		this.startPosition = new PointF(this.sprite.getX(), this.sprite.getY());
		delta = PointExtension.ccpSub(this.endPosition, this.startPosition);			
	}

	@Override
	public void update() {
		super.update();
		if(this.sprite==null || this.state!=1){
			return;
		}
		// With a start of (0,0), a target of (100,50) and 50 steps, step 10 gives t 0.2 and
		// position (20,10).
		float t = this.step * 1.0f / totalstep * 1.0f;
		this.sprite.setPosition(this.startPosition.x+this.delta.x*t,this.startPosition.y+this.delta.y*t);
	}		
}
