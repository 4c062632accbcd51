/*
 * Draws a single bitmap at a logical position, with anchor, scale, rotation, flip and
 * partial-width display. getRectF multiplies logical coordinates by Global.g_sx_rate and g_sy_rate
 * to get screen pixels; drawing, hit tests and collisions all use that rect. draw is the fixed
 * entry point: it counts frames, then calls the beforeDraw, onDraw and afterDraw hooks that
 * subclasses override. destroy drops the bitmap, after which draws do nothing.
 */
package cn.lanbedor.swkdtv.base.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import cn.lanbedor.swkdtv.base.Global;

public class Sprite {
	private boolean visible = true;
    private float x = 0;    
    private float y = 0;
    /**
     * Angle in degrees, passed to Canvas.rotate about the centre of the screen rect.
     */
    public float rotate = 0;
    public boolean clickable=true;
	/**
	 * Screen pixels added on every side of the rect for hit tests and collisions.
	 */
	private float collideOffset = 0.0f;
	
	public static final int TAG_ORIGIN = -1;
	protected Bitmap bitmap = null;
	protected boolean destroyed = false;
	/**
	 * Counts calls to draw; AnimationSprite times its frames by it.
	 */
	private int frame = 0;
	/**
	 * Sort key for SpritesZOrderCompare; sprites built without a tag keep TAG_ORIGIN.
	 */
	private int tag = TAG_ORIGIN;
	/**
	 * Values below 1 clip off the right part of the drawn rect in onDraw.
	 */
	public float display_percent_w; //显示的位图百分比w
	/**
	 * An alpha of 0 or less makes isContainsPoint and isIntersectRectF return false.
	 */
	public float alpha;
	/**
	 * Multiplies width and height, but not the position.
	 */
	protected float logic_scale=1.0f;
	protected float px_scale_x=1.0f;
	protected float px_scale_y=1.0f;
	public boolean h_flip;
	/**
	 * Fractions of the sprite's size: (0,0) puts x,y at the top-left corner, and (0.5,0.5) puts it
	 * at the centre.
	 */
	public PointF anchor=new PointF(0,0);	
		
	public Sprite(Bitmap b){
		this.bitmap = b;
		this.logic_scale = 1.0f;
		this.display_percent_w = 1.0f;
		this.alpha = 1.0f;
		this.rotate = 0.0f;
		this.h_flip = false;
	}
	
	public Sprite(Bitmap b, int tag){
		this.tag = tag;
		this.alpha = 1.0f;
		this.rotate = 0.0f;
		this.logic_scale = 1.0f;
		this.display_percent_w = 1.0f;
		this.bitmap = b;
		this.h_flip = false;
	}

	public void flip_h(boolean _h_flip){
		this.h_flip = _h_flip;
	}
	
	public boolean getflip(){
		return this.h_flip;
	}
	
	public float rotate()
	{
		return this.rotate;
	}
	
	public void rotate(float _rotate)
	{
		this.rotate = _rotate;
	}
	
	public void setDisplayPercentWidth(float _percent) {
		this.display_percent_w = _percent;
	}
	
    public float getWidth(){
    	if (bitmap != null){
    		// A 200 px bitmap with g_sx_rate 0.5 and scale 2 gives 200.
    		return bitmap.getWidth() * Global.g_sx_rate * this.logic_scale;
    	}
    	return 0;
	}

    public float getHeight(){
    	if (bitmap != null){
    		return bitmap.getHeight() * Global.g_sy_rate * this.logic_scale;
    	}
    	return 0;
    }
    
    public float getSrcWidth(){
    	if (bitmap != null){
    		return bitmap.getWidth();
    	}
    	return 0;
	}

    public float getSrcHeight(){
    	if (bitmap != null){
    		return bitmap.getHeight();
    	}
    	return 0;
    }
    
    public void move(float dx, float dy) { 
        this.x += dx; 
        this.y += dy;
    } 
    
    public void moveTo(float x, float y){ 
        this.x = x;
        this.y = y;
    } 
    
    public void setPosition(float x, float y){ 
        this.moveTo(x , y);
    }

    public void replaceBitmap(Bitmap bitmap) {
    	this.bitmap = bitmap; 
    }
    
    public RectF getRectF() {
		RectF rect = new RectF();
		float w = this.getWidth();
		float h = this.getHeight();
		// With x 100, g_sx_rate 2, width 60 and anchor x 0.5, left is 170 and right is 230.
		rect.left = this.x*Global.g_sx_rate - this.anchor.x * w;
		rect.top = this.y*Global.g_sy_rate - this.anchor.y * h;
		rect.right = this.x*Global.g_sx_rate + w - this.anchor.x * w;
		rect.bottom = this.y*Global.g_sy_rate + h - this.anchor.y * h;
        return rect;
    }
    
    /**
     * Covers the whole bitmap; subclasses return a sub-rect of a shared sheet.
     */
    public Rect getBitmapSrcRect() {
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = this.bitmap.getWidth();
		rect.bottom = this.bitmap.getHeight();
		return rect;
	}
    
	public RectF getCollideRectF() {
		// getRectF builds a new RectF on each call, so widening it here changes no other state.
		RectF rect = this.getRectF();
		rect.left -= this.collideOffset;
		rect.top -= this.collideOffset;
		rect.right += this.collideOffset;
		rect.bottom += this.collideOffset; 
		return rect;
	} 
	
    public Point getCollidePointWithOther(Sprite other) {
		RectF rect1 = getCollideRectF();
    	RectF rect2 = other.getCollideRectF();
    	RectF intersectRect = new RectF();
    	// setIntersect fills intersectRect and returns true only when the rects overlap; the
    	// centre of the overlap is rounded to whole pixels.
    	if (intersectRect.setIntersect(rect1, rect2)){
 			return new Point(Math.round(intersectRect.centerX()), Math.round(intersectRect.centerY()));
 		}
 		return null;
	}
	   
	protected void beforeDraw(Canvas canvas, Paint paint, View view){	
	}
	
	protected void afterDraw(Canvas canvas, Paint paint, View view){	
	}
 
	public void onDraw(Canvas canvas, Paint paint, View view){    
	    // A destroyed sprite has a null bitmap, and a recycled bitmap cannot be drawn, so both
	    // cases return before any canvas call.
	    if(this.destroyed||this.bitmap==null || this.bitmap.isRecycled()){
	    	return;
	    }		
		if(!this.isVisible()){
			return;
		}
		
		// save and restore undo the clip, rotation and flip, so the next sprite starts from a
		// clean canvas state.
		canvas.save();
		if (display_percent_w < 1.0f) {
			Rect src = getBitmapSrcRect();
			RectF rect = getRectF();
			RectF clipRect = new RectF(rect);
			// With a value of 0.25, the right 75% of the rect is clipped away. The clip is set
			// before the rotation, so it stays axis-aligned on screen.
			clipRect.right -= (clipRect.width() * (1.0f - display_percent_w)); 
			canvas.clipRect(clipRect);			
			// Rotates about the centre of the on-screen rect, as the full-width branch does.
			canvas.rotate(rotate, rect.centerX(), rect.centerY());
			if (h_flip) {
				canvas.scale(-1, 1, rect.centerX(), rect.centerY());
				canvas.drawBitmap(bitmap, src, rect, paint);
			} else
				canvas.drawBitmap(bitmap, src, rect, paint);
				
		} else {
			Rect src = getBitmapSrcRect();
			RectF rect = getRectF();
			float cx = rect.centerX();
			float cy = rect.centerY();
			canvas.rotate(rotate, cx , cy  );
			if (h_flip) {
				// Scaling by -1 about the centre mirrors the bitmap in place instead of moving it
				// off the rect.
				canvas.scale(-1, 1, cx, cy);
				canvas.drawBitmap(bitmap, src, rect, paint);
			} else
				canvas.drawBitmap(bitmap, src, rect, paint);
		}
		canvas.restore();
	}
    
    public final void draw(Canvas canvas, Paint paint, View view){
		// frame is incremented before the hooks, so on the first draw afterDraw sees frame 1.
		this.frame = (this.frame + 1);
		beforeDraw(canvas, paint, view);
		
		onDraw(canvas, paint, view);
		
		afterDraw(canvas, paint, view);
	}
    
    public void destroy() {
		// The Bitmap itself is only dereferenced here, not recycled.
		this.bitmap = null;
		this.destroyed = true;
	}    
    
    public Bitmap getBitmap(){
    	return this.bitmap;
    }    
    
    public boolean isVisible(){
    	return this.visible;
    }    
    
    public void setVisible(boolean visible){
    	this.visible = visible;
    }
    
    public float getX(){
    	return this.x;
    }    
    
    public float getY(){
    	return this.y;
    }    
    
    /**
     * Goes through moveTo, so a subclass that overrides moveTo also sees these updates.
     */
    public void setX(float x){
    	this.moveTo(x, this.y);
    }    
    
    public void setY(float y){
    	this.moveTo(this.x, y);    	
    }
    
    public boolean isDestroyed(){
    	return this.destroyed;
    }
    
    public int getFrame(){
    	return this.frame;
    }
	
    public int getTag() {
		return this.tag;
	}
	
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public float scale() {
		return this.logic_scale;
	}
	
	public void scale(float scale) {
		this.logic_scale = scale;
	}
	
	public PointF getAnchor(){
		return this.anchor;
	}
	
	public void setAnchor(float x, float y){
		this.setAnchor(new PointF(x,y));
	}	
	
	public void setAnchor(PointF point){
		this.anchor = point;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}	
	
	public boolean isContainsPoint(PointF point){
		if(this.alpha<=0){
			return false;
		}
		if(this.clickable==false){
			return false;
		}
		RectF rect = this.getCollideRectF();
		// The point must be in screen pixels, because the rect is already scaled; the edges count
		// as inside.
		if(point.x>=rect.left && point.x<=rect.right && point.y>=rect.top && point.y<=rect.bottom){
			return true;
		}
		return false;		
	}
	
	public boolean isIntersectRectF(RectF other) {
		if(this.alpha<=0){
			return false;
		}
		if(this.clickable==false){
			return false;
		}
    	RectF rect = this.getCollideRectF();
    	// RectF.intersect shrinks the fresh rect to the overlap and returns whether they overlap;
    	// other is not changed.
    	return rect.intersect(other);    	
 	}
}
