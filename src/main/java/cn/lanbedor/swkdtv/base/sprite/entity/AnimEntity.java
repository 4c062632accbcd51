/*
 * Holds frame-animation data: a frame list, its frame count, a bitmap and a loop flag, each with a
 * getter and setter.
 */
package cn.lanbedor.swkdtv.base.sprite.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 帧动画数据实体类
 *
 */
public class AnimEntity {
	public ArrayList<AnimFrame> animFrames = null;
	//帧动画帧数
	public int frameCount = 0;
	//帧动画的图
	public Bitmap bitmap;
	//是否循环播放
    public boolean loop;


	public ArrayList<AnimFrame> getAnimFrames() {
		return animFrames;
	}

	public void setAnimFrames(ArrayList<AnimFrame> animFrames) {
		// frameCount follows the list only when the list is non-empty. Setting null or an empty
		// list keeps the previous count.
		this.animFrames = animFrames;
		if(animFrames!=null && animFrames.size()>0){
			frameCount = animFrames.size();
		}
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}
}
