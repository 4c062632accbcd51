/*
 * Walks a sprite through a list of points by jumping to the next point at fixed step intervals;
 * the speed level sets the time spent per point. The list passed in is consumed, because each
 * point is removed when it is reached. An optional Handler receives message 999 for each point and
 * message 1000 when step reaches totalstep.
 */
package cn.lanbedor.swkdtv.base.action;

import android.graphics.PointF;
import android.os.Handler;

import cn.lanbedor.swkdtv.base.Global;
import cn.lanbedor.swkdtv.base.sprite.Sprite;

import java.util.ArrayList;

public class PathTo extends Action {
	private int times;
	private float delta;
	private ArrayList<PointF> pathPoints;
	
	private Handler moveNotifyHandler = null;
	public static PathTo actionWithDuration(Sprite sprite, int speed_lv, ArrayList<PointF> pointf ) {
		PathTo moveto = new PathTo();
		moveto.moveNotifyHandler = null;
		moveto.times = pointf.size();
		// Time per point falls by 10 ms per level: level 1 gives 100 ms and level 5 gives 60 ms.
		// It is raised to Global.basic_frame if lower.
		long t = 100-(speed_lv -1)*10;
		if ( t < Global.basic_frame ) 
			t = Global.basic_frame;
		// For example, 4 points at 60 ms give 240 ms, which setTotalStep turns into 12 steps.
		moveto.duration = pointf.size() * t;
		moveto.sprite = sprite;
		moveto.pathPoints = pointf;
		moveto.setTotalStep();
		return moveto;
	}
	
	@Override
	public void runAction() {
		super.runAction();
		if(this.sprite==null){
			return;
		}
		// With no points, totalstep 0 makes the first update finish the action.
		if ( this.times == 0 ) {
			this.delta = 0 ;
			this.totalstep = 0;
			return;		
		}

		// Integer division: 12 steps over 4 points gives 3, so the points are taken at steps 3, 6,
		// 9 and 12. Because update increments step first, step 0 is never tested.
		this.delta=this.totalstep/this.times;
	}
	
	@Override
	public void update() {
		super.update();
		if(this.sprite==null || this.state!=1){
			return;
		}
		if(this.step%this.delta==0){
			if ( pathPoints.size() > 0 ) {
				PointF path = pathPoints.get(0);
				// The point is removed from the caller's own list.
				pathPoints.remove(0);
				this.sprite.moveTo(path.x, path.y);
				if ( moveNotifyHandler  != null){
					// 999 is sent for each point reached. 1000 is sent once step equals totalstep.
					moveNotifyHandler.sendEmptyMessage(999);
				}
			}
		}
		// This is sent on the same update that may send the last 999. The finish Runnable posts
		// one update later.
		if ( this.totalstep == this.step && moveNotifyHandler  != null) {
			moveNotifyHandler.sendEmptyMessage(1000);
		}
	}

	public Handler getMoveNotifyHandler() {
		return moveNotifyHandler;
	}

	public void setMoveNotifyHandler(Handler moveNotifyHandler) {
		this.moveNotifyHandler = moveNotifyHandler;
	}
}
