/*
 * Plays a frame animation cut from one shared bitmap; clip selects which AnimFrame's source rect
 * is drawn and measured. Sprite.draw calls afterDraw after each draw, and every
 * Global.anim_interval draws it advances clip. At the end of the frames the animation either wraps
 * when looping, replays up to loopCount times, or destroys the sprite and posts the finish
 * Runnable. The size getters report the current frame's size, not the whole bitmap's.
 */
package cn.lanbedor.swkdtv.base.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import cn.lanbedor.swkdtv.base.Global;
import cn.lanbedor.swkdtv.base.sprite.entity.AnimEntity;
import cn.lanbedor.swkdtv.base.sprite.entity.AnimFrame;

import java.util.List;

public class AnimationSprite extends Sprite {	
	
	/**
	 * Number of frames; clip runs from 0 to segment-1 while the sprite is alive.
	 */
	private int segment = 1;
	private int clip=0;
	private boolean loop = false;	
	private List<AnimFrame> animFrames = null;
	Matrix matrix=new Matrix();
	private Runnable destroyListener = null;
	private boolean pause=false;
	/**
	 * Number of plays before the sprite destroys itself when loop is false; loopIndex counts
	 * completed plays.
	 */
	private int loopCount =1;
	private int loopIndex=0;
	
	public AnimationSprite(AnimEntity entity, int tag, float x, float y, boolean center,
	 boolean loop){
		super(entity.getBitmap(), tag);
		this.animFrames = entity.animFrames;
		segment = entity.animFrames.size();
		this.loop = loop;
		this.loopIndex = 0;
		if(center){
			setAnchor(0.5f, 0.5f);
			moveTo(x, y);
		}else{
			setAnchor(0.0f, 0.0f);
			moveTo(x, y);
		}
	}		
	
	@Override 
	public float getWidth() {
		// The null check also covers destroyed sprites: after destroy, clip stays equal to
		// segment, but the bitmap is null, so 0 is returned before clip is used.
		if (bitmap != null){
			return animFrames.get(clip).getWidth()*Global.g_sx_rate * this.logic_scale;
		}
		else{
			return 0;
		}
	}
	
	@Override 
	public float getHeight() {
		if (bitmap != null){
			return animFrames.get(clip).getHeight()*Global.g_sy_rate * this.logic_scale;
		}
		else{
			return 0;
		}
	} 
	
	@Override 
	public float getSrcWidth() {
		if (bitmap != null){
			return animFrames.get(clip).getWidth();
		}
		else{
			return 0;
		}
	}
	
	@Override 
	public float getSrcHeight() {
		if (bitmap != null){
			return animFrames.get(clip).getHeight();
		}
		else{
			return 0;
		}
	}
	
	@Override
	public Rect getBitmapSrcRect() {	
		
		return this.animFrames.get(clip).frameRect;
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint paint, View view) {
		
		if (this.animFrames!=null && this.animFrames.get(clip).rotated ==true){			
			super.onDraw(canvas, paint, view);
		}else{
			super.onDraw(canvas, paint, view);			
		}
	}
	@Override
	protected void afterDraw(Canvas canvas, Paint paint, View view)
	{
		if (isDestroyed())
		{
			return;
		}
		// getFrame has already been incremented for this draw. With an interval of 3, clip
		// advances on draws 3, 6, 9 and so on.
		if (getFrame() % Global.anim_interval == 0)
		{
			// While paused, clip stays the same but the end check below still runs.
			if(pause == false){
				clip++;
			}			
			if (clip >= segment){
				if(this.loop==true){
					clip=0;
				}else{
					this.loopIndex++;
					// With loopCount 2, the first pass ends with loopIndex 1 and clip goes back to
					// 0. The second pass reaches 2, and the sprite is destroyed.
					if(this.loopIndex>=this.loopCount){
						destroy();
						if (destroyListener != null){
							// Posting to the calling thread's looper runs the listener after the
							// current draw pass, not inside it.
							Handler handler=new Handler();
							handler.post(destroyListener);
						}
						// The counters return to their defaults, so a later replay needs
						// setLoopCount again.
						this.loopIndex=0;
						this.loopCount=1;
					}else{
						clip=0;
					}
				}				
			}
		}
	}
	
	public int getAnimationDurationFrame() {
		// The number of draws one pass takes: 8 frames at an interval of 3 take 24 draws.
		return this.segment * Global.anim_interval;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}
	
	public Runnable getDestroyListener() {
		return destroyListener;
	}

	public void addPlayFinishListener(Runnable destroyListener) {
		this.destroyListener = destroyListener;
	}	
	public void pause(){
		pause = true;
	}
	public void play(){
		pause = false;
	}
	
	public void setLoopCount(int lc){
		this.loopCount = lc;
	}
}
