/*
 * Runs one timed animation step by step for a sprite. A factory sets the duration and sprite,
 * setTotalStep turns the duration into 20 ms steps, and runAction starts the action. Each update
 * then moves step forward until it reaches totalstep; the next update marks the action finished
 * and posts the finish Runnable. Subclasses call super.update() first, then apply the progress
 * step/totalstep to their sprite.
 */
package cn.lanbedor.swkdtv.base.action;

import android.os.Handler;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

public class Action {
	public static final int ACTION_SAMETIME = 2;
	public static final int ACTION_SEQUENCE = 1;
	/**
	 * 0 before the first run, 1 running, 2 paused, 3 finished; ActionManager reads and writes it
	 * directly.
	 */
	public int state;
	protected Sprite sprite;
	protected long duration;
	protected int interval=5;
	protected int step;
	protected int totalstep;
	private Runnable playFinishListener = null;

	public int runtype=ACTION_SEQUENCE;


	public long getTotalStep(){
		return this.totalstep;
	}

	/*
	 * 1秒=1000毫秒，
	 * 游戏1帧=20毫秒
	 * =1/50秒
	 * =1秒/50
	 */
	public void setTotalStep(){
		// The division truncates: 1000 ms gives 50 steps, 30 ms gives 1 and 10 ms gives 0.
		this.totalstep =(int) (this.duration / 20 );
	}	
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}	

	public int getRuntype() {
		return runtype;
	}

	public void setRuntype(int runtype) {
		this.runtype = runtype;
	}	
	
	public void pause(){
		if(this.state==1){
			this.state=2;
		}
	}
	
	public void resume(){
		if(this.state==2){
			this.state=1;
		}
	}
	
	public void runAction() {
		this.state=1;
		this.step=0;
	}

	public void update() {
		if(this.state!=1){
			return;
		}
		// With totalstep 50, steps 1 to 50 take 50 calls and the 51st call finishes the action, so
		// the last progress value a subclass writes is exactly 1.
		if(this.step<this.totalstep){
			this.step++;
		}else{
			this.state=3;
			if (playFinishListener != null){
				// The Handler posts to the calling thread's looper, so the listener runs after
				// this update returns, not inside it.
				Handler handler=new Handler();
				handler.post(playFinishListener);
			}
		}
	}

	public Runnable getPlayFinishListener() {
		return playFinishListener;
	}

	public void addPlayFinishListener(Runnable playFinishListener) {
		this.playFinishListener = playFinishListener;
	}
}
