/*
 * A custom Android View that serves as a sprite-based game surface. It loads bitmaps by key from
 * raw resources, assets or files, along with clip entities that point into those bitmaps, and
 * builds sprites from them. New sprites are staged in a pending list and merged into the drawn
 * list, re-sorted by z-order, on the next drawn frame. Removal only marks a sprite destroyed, and
 * the draw loop prunes it. While the status is started or game-over, each draw posts another
 * invalidate, so the view redraws continuously. Touches are classified as move, single click or
 * double click, and a pending single click is confirmed in onDraw once the double-click window has
 * passed.
 */
package cn.lanbedor.swkdtv.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.lanbedor.swkdtv.base.action.ActionManager;
import cn.lanbedor.swkdtv.base.sprite.ClipSprite;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.base.sprite.SpritesZOrderCompare;
import cn.lanbedor.swkdtv.base.sprite.TextSprite;
import cn.lanbedor.swkdtv.base.sprite.entity.AnimEntity;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SpriteView extends View {
	public String TAG = getClass().getSimpleName();
	public Context context;
	/**
	 * onDraw dispatches on these values; STATUS_GAME_DESTROYED matches no branch, so nothing is
	 * drawn in that state.
	 */
	public static final int STATUS_GAME_STARTED = 1;
	public static final int STATUS_GAME_PAUSED = 2;
	public static final int STATUS_GAME_OVER = 3;
	public static final int STATUS_GAME_DESTROYED = 4;

	/**
	 * These are scaled by density in init; fontSize is first replaced by the TextPaint's default
	 * size, so its initial 12 is not used.
	 */
	private float fontSize = 12;
	private float fontSizeBig = 20;
	private float borderSize = 2;
	/**
	 * onViewCreated fires once, on the first started-state frame after start() has set started.
	 */
	private boolean viewCreated = false;
	private boolean started = false;

	protected float density;
	protected Paint paint;
	protected TextPaint textPaint;
	/**
	 * Adding straight to sprites while a draw loop iterates it would throw
	 * ConcurrentModificationException, so new sprites wait here until the start of a frame.
	 */
	protected List<Sprite> spritesNeedAdded = new ArrayList<Sprite>();
	protected List<Sprite> sprites = new ArrayList<Sprite>();
	/**
	 * Bitmaps are keyed by name; each ClipEntity in clipsSet holds a bitmap taken from this map.
	 */
	protected HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	protected HashMap<String, ClipEntity> clipsSet = new HashMap<String, ClipEntity>();
	protected ActionManager actionManager = new ActionManager();
	protected AudioMediaPlayer audioMediaPlayer;
	protected ReplayMediaPlayer longSoundMediaPlayer;

	/**
	 * resume() is the only method here that sets STATUS_GAME_STARTED.
	 */
	protected int status = STATUS_GAME_DESTROYED;
	/**
	 * frame counts drawn frames; start_frame and frame_start_sec hold the frame count and
	 * wall-clock milliseconds at the start of the current one-second window, and fps is the frame
	 * count of the last window.
	 */
	protected long frame = 0;
	protected long frame_start_sec = 0;
	protected long start_frame = 0;
	protected long fps = 0;

	/**
	 * These are the codes returned by resolveTouchType; it returns -1 when no gesture is
	 * recognised.
	 */
	protected static final int TOUCH_MOVE = 1;
	protected static final int TOUCH_SINGLE_CLICK = 2;
	protected static final int TOUCH_DOUBLE_CLICK = 3;

	/**
	 * Times are System.currentTimeMillis values, and -1 means unset.
	 */
	protected long lastSingleClickTime = -1;
	protected long touchDownTime = -1;
	protected long touchUpTime = -1;
	protected float touchX = -1;
	protected float touchY = -1;

	public boolean isClickable = true;

	/**
	 * In milliseconds: a press released within 200 ms is a click, and a second click released
	 * within 300 ms of the first is a double click.
	 */
	protected static final int singleClickDurationTime = 200;
	protected static final int doubleClickDurationTime = 300;

	public SpriteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SpriteView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SpriteView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		density = getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
				| Paint.LINEAR_TEXT_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		// With density 2, a default size s becomes 2s px, and fontSizeBig becomes 40.
		fontSize = textPaint.getTextSize();
		fontSize *= density;
		fontSizeBig *= density;
		textPaint.setTextSize(fontSize);
		borderSize *= density;

		// This starts the view in STATUS_GAME_DESTROYED with reset frame counters; the collections
		// are still empty at this point.
		destroy();
	}

	/**
	 * This only arms the one-time onViewCreated callback; it does not change status.
	 */
	public void start() {
		started = true;
	}

	/**
	 * Each player that is set is stopped and then released. stopLongSoundMP does the same for the
	 * long-sound player only, and stopAllMedia stops without releasing.
	 */
	public void releaseMediaPlayer() {
		if (audioMediaPlayer != null) {
			audioMediaPlayer.stopBgm();
			audioMediaPlayer.releaseSound();
		}
		if (longSoundMediaPlayer != null) {
			longSoundMediaPlayer.stop(true);
			longSoundMediaPlayer.release();
		}
	}

	public void stopLongSoundMP() {
		if (longSoundMediaPlayer != null) {
			longSoundMediaPlayer.stop(true);
			longSoundMediaPlayer.release();
		}
	}

	public void stopAllMedia() {
		if (audioMediaPlayer != null) {
			audioMediaPlayer.stopBgm();
		}
		if (longSoundMediaPlayer != null) {
			longSoundMediaPlayer.stop(true);
		}
	}

	/**
	 * Actions and clip entities are cleared and all sprites are destroyed before the bitmaps are
	 * recycled, so the draw loop skips sprites whose bitmap is recycled. Null entries left by
	 * failed decodes are skipped.
	 */
	public void destroy() {
		actionManager.destroy();
		if (clipsSet != null) {
			clipsSet.clear();
		}
		destroyNotRecycleBitmaps();

		Iterator<String> it = bitmaps.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Bitmap bitmap = bitmaps.get(key);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

	/**
	 * Returns null and logs when the clip key was never loaded. Because addSprite first removes
	 * any sprite with the same tag, the new sprite replaces it.
	 */
	public Sprite addClipSprite(String clipKey, int tag, float x, float y,
                                boolean centered) {
		ClipEntity clipEntity = clipsSet.get(clipKey);
		if (clipEntity != null) {
			Sprite object = new ClipSprite(clipEntity, tag, x, y, centered);
			addSprite(object);
			return object;
		} else {
			Log.e("add bitmap err", "clip bitmap not found:" + clipKey);
			return null;
		}
	}

	public Sprite addClipSprite(String clipKey, float x, float y,
                                boolean centered) {
		ClipEntity clipEntity = clipsSet.get(clipKey);
		if (clipEntity != null) {
			Sprite object = new ClipSprite(clipEntity, x, y, centered);
			addSprite(object);
			return object;
		} else {
			Log.e("add bitmap err", "clip bitmap not found:" + clipKey);
			return null;
		}
	}

	public TextSprite addTextSprite(String textString, int tag, float x,
			float y, boolean centered, float maxWidth) {
		TextSprite textSprite = new TextSprite(textString, tag, x, y, centered,
				density, maxWidth);
		addSprite(textSprite);
		return textSprite;
	}

	public TextSprite addTextSprite(String textString, int tag, float x,
			float y, boolean centered, float fontSize, float maxWidth) {
		TextSprite textSprite = new TextSprite(textString, tag, x, y, fontSize,
				centered, density, maxWidth);
		addSprite(textSprite);
		return textSprite;
	}

	/**
	 * The bitmap is swapped in place; when the key is missing, the sprite is left unchanged and
	 * null is returned.
	 */
	public Sprite replaceSprite(String bitmapKey, Sprite sprite) {
		Bitmap bitmap = bitmaps.get(bitmapKey);
		if (bitmap != null) {
			sprite.replaceBitmap(bitmap);
			return sprite;
		} else {
			Log.e("replace bitmap err", "bitmap not found:" + bitmapKey);
			return null;
		}
	}

	/**
	 * A new ClipSprite copies the tag and position; centered is inferred as true for any nonzero
	 * anchor x. The old sprite goes away only through addSprite's tag removal, so with tag -1 it
	 * stays alive.
	 */
	public Sprite replaceClipSprite(String clipKey, Sprite sprite) {
		ClipEntity clipEntity = clipsSet.get(clipKey);
		if (clipEntity != null) {
			int tag = sprite.getTag();
			float x = sprite.getX();
			float y = sprite.getY();
			boolean centered = sprite.getAnchor().x == 0 ? false : true;
			ClipSprite clipSprite = new ClipSprite(clipEntity, tag, x, y,
					centered);
			addSprite(clipSprite);
			return clipSprite;
		} else {
			Log.e("add bitmap err", "clip bitmap not found:" + clipKey);
			return null;
		}
	}

	/**
	 * centered selects anchor (0.5, 0.5), otherwise (0, 0), before moveTo places the sprite at x,
	 * y.
	 */
	public Sprite addSprite(String bitmapKey, float x, float y, boolean centered) {
		Bitmap bitmap = bitmaps.get(bitmapKey);
		if (bitmap != null) {
			Sprite object = new Sprite(bitmap);
			if (centered) {
				object.setAnchor(0.5f, 0.5f);
			} else {
				object.setAnchor(0f, 0f);
			}
			object.moveTo(x, y);
			addSprite(object);
			return object;
		} else {
			Log.e("add bitmap err", "bitmap not found:" + bitmapKey);
			return null;
		}
	}

	public Sprite addSprite(String bitmapKey, int tag, float x, float y,
			boolean centered) {
		Bitmap bitmap = bitmaps.get(bitmapKey);
		if (bitmap != null) {
			Sprite object = new Sprite(bitmap, tag);
			if (centered) {
				object.setAnchor(0.5f, 0.5f);
			} else {
				object.setAnchor(0f, 0f);
			}
			object.moveTo(x, y);
			addSprite(object);
			return object;
		} else {
			Log.e("add bitmap err", "bitmap not found:" + bitmapKey);
			return null;
		}
	}

	/**
	 * The circular bitmap is derived with width, height and 5; it is not put into bitmaps, so
	 * destroy() does not recycle it.
	 */
	public Sprite addCircleSprite(String bitmapKey, int tag, float x, float y,
			int width, int height, boolean centered) {
		Bitmap bitmap = bitmaps.get(bitmapKey);
		if (bitmap != null) {
			Bitmap circleBitmap = BitmapUtil.getCircleBitmap(bitmap, width,
					height, 5);
			Sprite object = new Sprite(circleBitmap, tag);
			if (centered) {
				object.setAnchor(0.5f, 0.5f);
			} else {
				object.setAnchor(0f, 0f);
			}
			object.moveTo(x, y);
			addSprite(object);
			return object;
		} else {
			Log.e("add bitmap err", "bitmap not found:" + bitmapKey);
			return null;
		}
	}

	/**
	 * The sprite becomes visible only on the next frame that merges the pending list.
	 */
	public void addSprite(Sprite sprite) {
		removeSpriteByTag(sprite.getTag());
		spritesNeedAdded.add(sprite);
	}

	/**
	 * This hook is called once, from drawGameStarted.
	 */
	public void onViewCreated() {

	}

	public int getStatus() {
		return status;
	}

	public float getDensity() {
		return density;
	}

	/**
	 * Tag -1 means untagged and is ignored. Only the first live match is marked destroyed,
	 * searching drawn sprites before pending ones; removal from the lists happens in the draw
	 * loop.
	 */
	public void removeSpriteByTag(int tag) {
		if (tag == -1) {
			return;
		}
		Sprite sprite = null;
		for (Sprite s : sprites) {
			if (!s.isDestroyed() && s.getTag() == tag) {
				s.destroy();
				sprite = s;
				break;
			}
		}
		if (sprite == null) {
			for (Sprite s : spritesNeedAdded) {
				if (!s.isDestroyed() && s.getTag() == tag) {
					s.destroy();
					sprite = s;
					break;
				}
			}
		}

	}

	/**
	 * Matching uses Bitmap.equals, and only the first live match is destroyed; null or recycled
	 * bitmaps are ignored.
	 */
	public void removeSpriteByBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (bitmap.isRecycled()) {
			return;
		}
		Sprite sprite = null;
		for (Sprite s : sprites) {
			if (!s.isDestroyed() && s.getBitmap().equals(bitmap)) {
				s.destroy();
				sprite = s;
				break;
			}
		}
		if (sprite == null) {
			for (Sprite s : spritesNeedAdded) {
				if (!s.isDestroyed() && s.getBitmap().equals(bitmap)) {
					s.destroy();
					sprite = s;
					break;
				}
			}
		}

	}

	public void removeSprite(Sprite sprite) {
		if (sprite == null) {
			return;
		}
		sprite.destroy();
	}

	public void restart() {
	}

	/**
	 * Destroyed sprites are skipped, so a tag freed by removal can be reused at once. Returns null
	 * when no live sprite has the tag.
	 */
	public Sprite getSpriteByTag(int tag) {
		Sprite sprite = null;

		for (Sprite s : sprites) {
			if (!s.isDestroyed() && s.getTag() == tag) {
				sprite = s;
				break;
			}
		}

		if (sprite == null && spritesNeedAdded.size() > 0) {
			for (Sprite s : spritesNeedAdded) {
				if (!s.isDestroyed() && s.getTag() == tag) {
					sprite = s;
					break;
				}
			}
		}
		return sprite;
	}

	/**
	 * Pending sprites are merged in first so they are destroyed too. Bitmaps and clip entities are
	 * kept for rebuilding, and frame_start_sec is not reset.
	 */
	public void destroyNotRecycleBitmaps() {
		status = STATUS_GAME_DESTROYED;
		frame = 0;
		start_frame = 0;

		sprites.addAll(spritesNeedAdded);
		spritesNeedAdded.clear();
		for (Sprite sprite : sprites) {
			sprite.destroy();
		}
		sprites.clear();
	}

	public void removeDestroyedSprites() {
		Iterator<Sprite> iterator = sprites.iterator();
		while (iterator.hasNext()) {
			Sprite sprite = iterator.next();
			if (sprite.isDestroyed()) {
				iterator.remove();
			}
		}
	}

	/**
	 * A destLocation containing "asset" means res is an asset path; otherwise res is a file under
	 * destLocation. is565 wins over is4444, so with lowMemory set and is565 true, the result is
	 * RGB_565. An IOException skips that key, and an undecodable stream stores null.
	 */
	public void loadSingleImagesFromStorage(HashMap<String, String> resMap,
                                            String destLocation, boolean is565, boolean is4444) {
		if (Global.lowMemory) {
			is4444 = true;
		}
		Iterator<String> iterator = resMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String res = resMap.get(key);
			InputStream is = null;
			try {
				if (destLocation.contains("asset")) {
					is = context.getAssets().open(res);
				} else {
					File file = new File(destLocation + "/" + res);
					is = new BufferedInputStream(new FileInputStream(file));
				}
				Options opts = new Options();
				if (is565) {
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
				} else if (is4444) {
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}
				Bitmap bitmap;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				bitmaps.put(key, bitmap);
				if (destLocation.contains("asset")) {
					Log.d("LoadInfo", "Asset Image  " + key);
				} else {
					Log.d("LoadInfo", "Storage Image  " + key);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Same config rules as the storage loader; the stream is closed after decoding.
	 */
	public void loadSingleImagesFromIds(HashMap<String, Integer> resMap,
			boolean is565, boolean is4444) {
		if (Global.lowMemory) {
			is4444 = true;
		}
		Iterator<String> iterator = resMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Integer res = resMap.get(key);
			Options opts = new Options();
			if (is565) {
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
			} else if (is4444) {
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
			Bitmap bitmap;
			InputStream is = context.getResources().openRawResource(res);
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmaps.put(key, bitmap);
		}
	}

	/**
	 * ARGB_4444 is used only under lowMemory; otherwise the decoder's default config applies.
	 */
	public void loadAnimationRes(HashMap<String, Integer> resMap,
                                 ArrayList<AnimEntity> animEntities) {
		Iterator<String> iterator = resMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Integer res = resMap.get(key);
			Options opts = new Options();
			if (Global.lowMemory) {
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
			Bitmap bitmap;
			InputStream is = context.getResources().openRawResource(res);
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmaps.put(key, bitmap);
		}
	}

	/**
	 * Every resource is decoded as ARGB_4444. Every clip then receives bitmaps.get(bitmapKey), so
	 * bitmapKey must be a resMap key or already loaded, or the clips get null.
	 */
	public void loadClipSetImage(HashMap<String, Integer> resMap,
                                 HashMap<String, ClipEntity> clipMap, String bitmapKey) {
		Iterator<String> iterator = resMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Integer res = resMap.get(key);
			Options opts = new Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			Bitmap bitmap;
			InputStream is = context.getResources().openRawResource(res);
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmaps.put(key, bitmap);
			Log.d("LoadInfo", "ClipSetImage  " + key);
		}

		Iterator<String> iterator2 = clipMap.keySet().iterator();
		while (iterator2.hasNext()) {
			String key = iterator2.next();
			ClipEntity clip = clipMap.get(key);
			clip.setBitmap(bitmaps.get(bitmapKey));
			clipsSet.put(key, clip);
		}
	}

	/**
	 * If the asset fails to open or decode, the method returns before touching clipsSet; the
	 * context parameter shadows the field.
	 */
	public void loadClipSetImageFromAsset(Context context, String res,
			HashMap<String, ClipEntity> clipMap, String bitmapKey) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(res);
			Options opts = new Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			bitmaps.put(bitmapKey, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap == null) {
			return;
		}
		Log.d("LoadInfo", "ClipSetImage  " + res);

		Iterator<String> iterator2 = clipMap.keySet().iterator();
		while (iterator2.hasNext()) {
			String key = iterator2.next();
			ClipEntity clip = clipMap.get(key);
			clip.setBitmap(bitmaps.get(bitmapKey));
			clipsSet.put(key, clip);
		}
	}

	/**
	 * Clicks are confirmed here rather than in onTouchEvent, because only a later frame can tell
	 * that the double-click window has expired.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (isSingleClick()) {
			onSingleClick(touchX, touchY);
		}

		// Clearing no flags while setting anti-aliasing and bitmap filtering applies both to all
		// drawing on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		super.onDraw(canvas);

		if (status == STATUS_GAME_STARTED) {
			drawGameStarted(canvas);
		} else if (status == STATUS_GAME_PAUSED) {
			drawGamePaused(canvas);
		} else if (status == STATUS_GAME_OVER) {
			drawGameOver(canvas);
		}
	}

	/**
	 * Collections.sort is stable, so sprites with equal z keep their insertion order.
	 */
	protected void updateSpritesZOrder() {
		// 改变Z轴方向的顺序
		SpritesZOrderCompare comp = new SpritesZOrderCompare();
		Collections.sort(sprites, comp);
	}

	/**
	 * The order is: update actions, merge and sort pending sprites, prune, draw, count the frame,
	 * request the next frame, fire the one-time callback, then update fps.
	 */
	private void drawGameStarted(Canvas canvas) {
		actionManager.update();

		if (spritesNeedAdded.size() > 0) {
			sprites.addAll(spritesNeedAdded);
			spritesNeedAdded.clear();

			updateSpritesZOrder();
		}

		removeDestroyedSprites();
		Iterator<Sprite> iterator = sprites.iterator();
		while (iterator.hasNext()) {
			Sprite sprite = iterator.next();
			if (!sprite.isDestroyed()) {
				if (sprite instanceof TextSprite) {
					TextSprite textSprite = (TextSprite) sprite;
					// A fontColor of 0 is treated as unset and drawn white.
					if (textSprite.fontColor != 0) {
						textPaint.setColor(textSprite.fontColor);

					} else {
						textPaint.setColor(Color.WHITE);
					}
					textSprite.draw(canvas, textPaint, this);
				} else {
					// An alpha of 0.5 gives 127, because the cast truncates 127.5.
					int alpha = (int) (255 * sprite.alpha);
					paint.setAlpha(alpha);
					sprite.draw(canvas, paint, this);
				}
			}
			// A sprite destroyed during its own draw is removed in the same pass.
			if (sprite.isDestroyed()) {
				iterator.remove();
			}
		}

		++frame;
		// This keeps the loop running; a paused view draws nothing and schedules no further frame.
		postInvalidate();

		if (!viewCreated && started) {
			viewCreated = true;
			onViewCreated();
		}

		// recompute fps once per second and derive the animation pacing from it
		long currentTime = System.currentTimeMillis();
		long usedTime = currentTime - frame_start_sec;
		// The first frame sees frame_start_sec as 0, so the window closes at once with a tiny fps
		// that leaves the interval unchanged. At 60 fps, anim_interval is 5 and basic_frame is 12;
		// at 30 fps, round(2.5) gives 3 and basic_frame is 10. Below 12 fps, the previous interval
		// is kept.
		if (usedTime > 1000) {
			fps = frame - start_frame;
			frame_start_sec = currentTime;
			start_frame = frame;
			if (fps >= 12) {
				Global.anim_interval = Math
						.round((float) fps / 12f);
			}

			Global.basic_frame = Math.round((float) fps
					/ (float) Global.anim_interval);
		}
	}

	/**
	 * Returns false when no live sprite has the tag; otherwise it defers to
	 * Sprite.isContainsPoint.
	 */
	protected boolean isClickItemByTag(int tag, PointF point) {

		Sprite item = getSpriteByTag(tag);

		if (item == null)
			return false;
		else if (item.isContainsPoint(point))
			return true;
		else
			return false;

	}

	protected boolean isClickItemByTag(int tag, float touchX, float touchY) {
		return isClickItemByTag(tag, new PointF(touchX, touchY));
	}

	public void keyHomeClick() {
	}

	private void drawGamePaused(Canvas canvas) {
	}

	/**
	 * This uses the same merge, prune and draw steps as the started state, but with no action
	 * updates, fps tracking or onViewCreated.
	 */
	private void drawGameOver(Canvas canvas) {
		if (spritesNeedAdded.size() > 0) {
			sprites.addAll(spritesNeedAdded);
			spritesNeedAdded.clear();

			// 改变Z轴方向的顺序
			SpritesZOrderCompare comp = new SpritesZOrderCompare();
			Collections.sort(sprites, comp);
		}

		removeDestroyedSprites();
		Iterator<Sprite> iterator = sprites.iterator();
		while (iterator.hasNext()) {
			Sprite sprite = iterator.next();
			if (!sprite.isDestroyed()) {
				if (sprite instanceof TextSprite) {
					int fontColor = ((TextSprite) sprite).fontColor;
					textPaint.setColor(fontColor != 0 ? fontColor : Color.WHITE);
					sprite.draw(canvas, textPaint, this);
				} else {
					paint.setAlpha((int) (255 * sprite.alpha));
					sprite.draw(canvas, paint, this);
				}
			}
			if (sprite.isDestroyed()) {
				iterator.remove();
			}
		}

		++frame;
		postInvalidate();
	}

	/**
	 * pause and resume only change status; the draw dispatch in onDraw does the rest.
	 */
	public void pause() {
		status = STATUS_GAME_PAUSED;
	}

	public void resume() {
		status = STATUS_GAME_STARTED;
	}

	/**
	 * These default hooks report no hit, so onSingleClick changes no state until they are
	 * overridden.
	 */
	protected boolean isClickPause(float touchX, float touchY) {
		return false;
	}

	protected boolean isClickRestartButton(float touchX, float touchY) {
		return false;
	}

	protected boolean isClickContinueButton(float touchX, float touchY) {
		return false;
	}

	public AudioMediaPlayer getAudioMediaPlayer() {
		return audioMediaPlayer;
	}

	public void setAudioMediaPlayer(AudioMediaPlayer audioMediaPlayer) {
		this.audioMediaPlayer = audioMediaPlayer;
	}

	public void setLongSoundMediaPlayer(ReplayMediaPlayer longSoundMediaPlayer) {
		this.longSoundMediaPlayer = longSoundMediaPlayer;
	}

	/**
	 * Release at t=1000: a draw at 1250 returns false, and one at 1310 returns true. Resetting the
	 * timestamps makes each click fire only once.
	 */
	private boolean isSingleClick() {
		if (lastSingleClickTime > 0
				&& System.currentTimeMillis() - lastSingleClickTime >= doubleClickDurationTime) {
			touchDownTime = -1;
			touchUpTime = -1;
			lastSingleClickTime = -1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returning false when not clickable lets the event pass on; otherwise every event is
	 * consumed. In paused and game-over states, a redraw is requested when a click is pending,
	 * since onDraw confirms clicks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable) {
			return false;
		}
		int TOUCH_STATUS = resolveTouchType(event);
		if (status == STATUS_GAME_STARTED) {
			if (TOUCH_STATUS == TOUCH_MOVE) {

			} else {
				event.getAction();
			}
		} else if (status == STATUS_GAME_PAUSED) {
			if (lastSingleClickTime > 0) {
				postInvalidate();
			}
		} else if (status == STATUS_GAME_OVER) {
			if (lastSingleClickTime > 0) {
				postInvalidate();

			}

		}
		return true;
	}

	/**
	 * Dispatches on status to the hit-test hooks; it always returns false.
	 */
	public boolean onSingleClick(float x, float y) {
		if (status == STATUS_GAME_STARTED) {
			if (status == STATUS_GAME_STARTED && isClickPause(x, y)) {
				pause();
			}
		} else if (status == STATUS_GAME_PAUSED) {
			if (isClickContinueButton(x, y)) {
				resume();
			}
		} else if (status == STATUS_GAME_OVER) {
			if (isClickRestartButton(x, y)) {
				restart();
			}
		}
		return false;
	}

	/**
	 * Position is recorded on every event. A move counts only after 200 ms from touch-down, or at
	 * once when touchDownTime is -1. Example: a click released at 1000, then down at 1100 and up
	 * at 1200, gives 200 ≤ 300, so a double click. A release 500 ms after touch-down returns -1.
	 */
	protected int resolveTouchType(MotionEvent event) {
		int action = event.getAction();
		touchX = event.getX();
		touchY = event.getY();
		if (action == MotionEvent.ACTION_MOVE) {
			if (System.currentTimeMillis() - touchDownTime > singleClickDurationTime)
				return TOUCH_MOVE;
		} else if (action == MotionEvent.ACTION_DOWN) {
			touchDownTime = System.currentTimeMillis();
		} else if (action == MotionEvent.ACTION_UP) {
			touchUpTime = System.currentTimeMillis();
			if (touchUpTime - touchDownTime <= singleClickDurationTime) {
				if (touchUpTime - lastSingleClickTime <= doubleClickDurationTime) {
					touchDownTime = -1;
					touchUpTime = -1;
					lastSingleClickTime = -1;
					return TOUCH_DOUBLE_CLICK;
				} else {
					lastSingleClickTime = touchUpTime;
					return TOUCH_SINGLE_CLICK;
				}
			}
		}
		return -1;
	}

}
