/*
 * Shows one fixed region of a shared bitmap. The ClipEntity supplies the source rect and the frame
 * size, which replace the whole-bitmap values that Sprite uses in getRectF and onDraw. replaceClip
 * swaps the region but keeps the bitmap given to the constructor, so the new rect indexes that
 * bitmap.
 */
package cn.lanbedor.swkdtv.base.sprite;

import android.graphics.Rect;

import cn.lanbedor.swkdtv.base.Global;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;

public class ClipSprite extends Sprite {	

	ClipEntity entity;	
	
	public ClipSprite(ClipEntity ce, float x, float y, boolean center){
		super(ce.getBitmap());
		this.entity = ce;
		if(center){
			setAnchor(0.5f, 0.5f);
		}else{
			setAnchor(0.0f, 0.0f);
		}
		moveTo(x, y);
	}
	
	/**
	 * Same as the constructor above, but also sets the tag used for z-ordering.
	 */
	public ClipSprite(ClipEntity ce, int tag, float x, float y, boolean center){
		super(ce.getBitmap() , tag);
		this.entity = ce;
		if(center){
			setAnchor(0.5f, 0.5f);
		}else{
			setAnchor(0.0f, 0.0f);
		}
		moveTo(x, y);
	}	
	
	@Override 
	public float getWidth() {
		if (bitmap != null){
			// A 100 px wide region with g_sx_rate 1.5 and scale 2 gives 300.
			return this.entity.getWidth()*Global.g_sx_rate * this.logic_scale;
		}
		else{
			return 0;
		}
	}
	
	@Override 
	public float getHeight() {
		if (bitmap != null){
			return this.entity.getHeight()*Global.g_sy_rate * this.logic_scale;
		}
		else{
			return 0;
		}
	} 
	 
	@Override 
	public float getSrcWidth() {
		if (bitmap != null){
			return this.entity.getWidth();
		}
		else{
			return 0;
		}
	}
	
	@Override 
	public float getSrcHeight() {
		if (bitmap != null){
			return this.entity.getHeight();
		}
		else{
			return 0;
		}
	}
	
	@Override
	public Rect getBitmapSrcRect() {
		return this.entity.frameRect;
	}
	
	public void replaceClip(ClipEntity ce) {
		this.entity = ce;
	}
}
