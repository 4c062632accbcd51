/*
 * Holds a clip's rectangle and, once assigned, the bitmap drawn for it; width and height come from
 * the rectangle, not the bitmap.
 */
package cn.lanbedor.swkdtv.base.sprite.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One clip of a sprite sheet: its rectangle in the sheet's bitmap.
 */
public class ClipEntity {
	public Rect frameRect;
	/**
	 * Null until setBitmap is called.
	 */
	private Bitmap bitmap;

	public ClipEntity(Rect frameRect) {
		this.frameRect = frameRect;
	}

	public int getWidth() {
		return frameRect.width();
	}

	public int getHeight() {
		return frameRect.height();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
