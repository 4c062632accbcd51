/*
 * Width and height are measured from frameRect, so frameRect must be set before either getter is
 * called.
 */
package cn.lanbedor.swkdtv.base.sprite.entity;

import android.graphics.Rect;

/**
 * 帧动画的一帧：在图中的位置，是否旋转
 */
public class AnimFrame {
	public Rect frameRect;
	public boolean rotated;

	public int getWidth() {
		return frameRect.width();
	}

	public int getHeight() {
		return frameRect.height();
	}
}
