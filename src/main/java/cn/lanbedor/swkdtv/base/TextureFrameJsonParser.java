/*
 * Loads a JSON frame list from the app's assets and turns each named entry into a ClipEntity whose
 * rectangle is in sheet pixels, keyed by that name.
 */
package cn.lanbedor.swkdtv.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads a sprite sheet's frame list from assets: {"home.png":[x,y,width,height], ...}.
 */
public class TextureFrameJsonParser {
	private Context context;

	public TextureFrameJsonParser(Context context) {
		this.context = context;
	}

	public HashMap<String, ClipEntity> parseClipFrame2(String assetName) {
		HashMap<String, ClipEntity> clips = new HashMap<String, ClipEntity>();
		try {
			InputStream is = context.getAssets().open(assetName);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole asset is read into memory first, because JSONObject parses complete text
			// only.
			for (int n; (n = is.read(buffer)) != -1; ) {
				data.write(buffer, 0, n);
			}
			is.close();
			JSONObject frames = new JSONObject(data.toString("UTF-8"));
			Iterator<String> keys = frames.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray r = frames.getJSONArray(key);
				int x = r.getInt(0), y = r.getInt(1);
				// Rect takes right and bottom edges, so width and height are added to x and y:
				// [10,20,30,40] becomes Rect(10,20,40,60).
				clips.put(key, new ClipEntity(new Rect(x, y, x + r.getInt(2), y + r.getInt(3))));
			}
		} catch (Exception e) {
			// Any read or parse failure is only logged, and the clips gathered so far are
			// returned, so a missing or malformed file yields an empty or partial map, never null.
			Log.e("TextureFrameJsonParser", "frame list not read: " + assetName, e);
		}
		return clips;
	}
}
