/*
 * Robolectric tests of the sprite engine at layout scale: blink and path actions stepped by hand,
 * mirrored and hidden sprite drawing, and what SpriteView and GameViewOriginal draw after destroy,
 * game over and start.
 */
package cn.lanbedor.swkdtv.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.action.BlinkTo;
import cn.lanbedor.swkdtv.base.action.PathTo;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.base.sprite.TextSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpriteEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Scale rates of 1 make drawn pixels match layout coordinates, which the pixel checks below
     * rely on.
     */
    @Before
    public void designScreen() {
        Global.g_sx_rate = 1;
        Global.g_sy_rate = 1;
    }

    /**
     * A 20x10 bitmap whose left 10 columns are left and right 10 are right, so a horizontal flip
     * shows by sampling each half.
     */
    private static Bitmap halves(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 10; y++) bitmap.setPixel(x, y, left);
        return bitmap;
    }

    /**
     * True if any pixel has nonzero alpha, meaning something was drawn on the transparent bitmap.
     */
    private static boolean drawn(Bitmap screen) {
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) if (Color.alpha(screen.getPixel(x, y)) > 0) return true;
        }
        return false;
    }

    @Test
    public void aBlinkTogglesAtLeastEachStepAndAPathReportsItsEnd() {
        // No bitmap is needed, since only alpha and position are checked.
        Sprite sprite = new Sprite(null, 1);
        BlinkTo blink = BlinkTo.actionWithDuration(sprite, 100, 3);
        blink.runAction();
        int toggles = 0;
        for (int i = 0; i < 5; i++) {
            float before = sprite.getAlpha();
            blink.update();
            if (sprite.getAlpha() != before) toggles++;
        }
        // Each of the five updates must change the alpha.
        assertEquals(5, toggles);
        BlinkTo none = BlinkTo.actionWithDuration(sprite, 200, 0);
        none.runAction();
        for (int i = 0; i < 12; i++) none.update();
        // With a count of zero, twelve updates must bring the action to state 3, the state the
        // path loop below stops at.
        assertEquals(3, none.state);

        ArrayList<PointF> points = new ArrayList<>();
        // Five points along x: 0, 10, 20, 30 and 40.
        for (int i = 0; i < 5; i++) points.add(new PointF(i * 10, 0));
        PathTo path = PathTo.actionWithDuration(sprite, 2, points);
        List<Integer> messages = new ArrayList<>();
        path.setMoveNotifyHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        path.runAction();
        // Capped at 40 updates so a path that never reaches state 3 fails the assertions instead
        // of looping forever.
        for (int i = 0; i < 40 && path.state != 3; i++) path.update();
        // The handler's messages wait on the main looper and only arrive when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Five 999 messages followed by one 1000 are expected, and the sprite must finish on the
        // last point, x = 40.
        assertEquals(List.of(999, 999, 999, 999, 999, 1000), messages);
        assertEquals(40, sprite.getX(), 0);
    }

    @Test
    public void aFlippedSpriteIsMirroredAndHiddenTextIsNotDrawn() {
        Bitmap screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Sprite flipped = new Sprite(halves(Color.RED, Color.BLUE), 1);
        flipped.flip_h(true);
        flipped.draw(new Canvas(screen), new Paint(), null);
        // Flipped, the blue right half appears on the left: x = 2 is blue and x = 17 red.
        assertEquals(Color.BLUE, screen.getPixel(2, 5));
        assertEquals(Color.RED, screen.getPixel(17, 5));

        screen.eraseColor(Color.TRANSPARENT);
        TextSprite text = new TextSprite("AB", 2, 0, 10, false, 1, 40);
        // Hidden before drawing, so the screen must stay fully transparent.
        text.setVisible(false);
        text.draw(new Canvas(screen), new TextPaint(), null);
        assertFalse(drawn(screen));
    }

    @Test
    public void aDestroyedSceneDropsItsWaitingSpritesAndEverySceneDrawsWhatItHolds() {
        SpriteView view = new SpriteView(context);
        view.addSprite(new TextSprite("AB", 3, 0, 10, false, 1, 40));
        view.destroy();
        // After destroy, a sprite added before it can no longer be found by its tag.
        assertNull(view.getSpriteByTag(3));

        Bitmap screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Even with the game-over status, a sprite added afterwards must be drawn.
        view.status = SpriteView.STATUS_GAME_OVER;
        view.addSprite(new TextSprite("AB", 4, 0, 10, false, 1, 40));
        view.draw(new Canvas(screen));
        assertTrue(drawn(screen));

        GameViewOriginal game = new GameViewOriginal(context);
        game.start(new int[]{R.drawable.black});
        game.addSprite(new Sprite(halves(Color.RED, Color.RED), 5));
        screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(screen));
        // The red sprite's pixel must be red whatever the started drawable puts beneath it.
        assertEquals(Color.RED, screen.getPixel(5, 5));
    }
}
