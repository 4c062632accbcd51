/*
 * Checks that the stars stored under KEY_SCORE_START appear on the score screen. With 3 stored,
 * four RIGHT, one DOWN and ENTER open ScoreActivity, and after 1000 sprites C_1 to C_1 + 2 exist.
 * ENTER then returns to the shelf.
 */
package cn.lanbedor.swkdtv.score;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.main.MainActivity;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
    @Test
    public void theStoredStarsAppearOneByOne() {
        Host.device();
        SharedDataUtil.setIntValue(RuntimeEnvironment.getApplication(), PackData.KEY_SCORE_START, 3);
        Host host = Host.launch(MainActivity.class, 1500);
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            host.key(key);
        }
        assertTrue(host.front() instanceof ScoreActivity);
        host.pass(1000);
        ScoreView view = host.screen();
        for (int star = 0; star < 3; star++) assertNotNull(view.getSpriteByTag(view.C_1 + star));
        // No sprite at C_1 + 3 shows that the stars stop at the stored count of 3.
        assertNull(view.getSpriteByTag(view.C_1 + 3));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof MainActivity);
    }
}
