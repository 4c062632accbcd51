/*
 * Base activity that, on creation, stores how the real display compares with the 1280x720 layout
 * as Global's two scale rates.
 */
package cn.lanbedor.swkdtv.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Superclass of every screen. It holds the SpriteView in front and sets the scale rates that the
 * sprites multiply by: the art is laid out for 1280x720.
 */
public class GameActivity extends Activity {
	protected SpriteView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A 1920x1080 display gives 1.5 for both rates; 1280x720 gives 1.
		Global.g_sx_rate = dm.widthPixels / 1280f;
		Global.g_sy_rate = dm.heightPixels / 720f;
	}
}
