/*
 * Draws a string as a wrapped text block at the sprite's position, scaling the position and wrap
 * width by the global screen rates. Each draw builds a StaticLayout from the stored text and the
 * paint it is given, then centres the block vertically on the sprite's y.
 */
package cn.lanbedor.swkdtv.base.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import cn.lanbedor.swkdtv.base.Global;

public class TextSprite extends Sprite {
	public String text;
	public @ColorInt  int fontColor;
	public float fontSize;
	public boolean isCenter;
	private int width;

	public TextSprite(String text, int tag, float x, float y, boolean center, float sx, float width) {
		super(null, tag);
		this.moveTo(x, y);
		this.fontColor = 0;
		this.text = text;
		this.isCenter = center;
		// The font size is 12 times the scale; for example, sx 1.5 gives 18.
		this.fontSize = 12 * sx;
		// The width is stored already scaled by g_sx_rate, so the layout wraps at a screen-pixel
		// width.
		this.width = (int)(width * Global.g_sx_rate);
	}

	public TextSprite(String text, int tag, float x, float y, float baseSize, boolean center, float baseFontSize, float width) {
		super(null, tag);
		this.moveTo(x, y);
		this.fontColor = 0;
		this.text = text;
		this.isCenter = center;
		this.fontSize = baseSize * baseFontSize;
		this.width = (int)(width * Global.g_sx_rate);
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint paint, View view) {
		if (this.destroyed || !this.isVisible()) {
			return;
		}
		paint.setTextSize(this.fontSize);
		if (isCenter) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else {
			paint.setTextAlign(Paint.Align.LEFT);
		}
	    canvas.save();
		// The paint is cast to TextPaint, so callers must pass one.
		StaticLayout layout = new StaticLayout(this.text, (TextPaint)paint, width,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,false);
		int h = layout.getHeight();
		// Shifting up by half the layout height puts the block's middle at y; for example, a
		// height of 40 at a scaled y of 300 starts drawing at 280.
		canvas.translate(this.getX() * Global.g_sx_rate, this.getY() * Global.g_sy_rate - h*0.5f);
		layout.draw(canvas);
		canvas.restore();  
	}

}
