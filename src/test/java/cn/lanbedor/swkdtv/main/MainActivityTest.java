/*
 * Checks the bookshelf screen, MainView: which sprites exist at start, and how arrow keys move
 * focus and scroll the books. It also checks where ENTER on a book leads given the stored
 * purchase, pack and login state, and the two-press BACK exit. Sprites are found by MainView's tag
 * constants, and focus, position and scale are read back from the view after each key.
 */
package cn.lanbedor.swkdtv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.bean.User;
import cn.lanbedor.swkdtv.category.CatActivity;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.login.LoginActivity;
import cn.lanbedor.swkdtv.pay.PayActivity;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheBookshelfWithUnitOneOpen() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        MainView view = host.screen();
        for (int tag : new int[]{view.BTN_1, view.BTN_2, view.BTN_3, view.BTN_LOGIN, view.BTN_GO_DELETE}) {
            assertNotNull(view.getSpriteByTag(tag));
        }
        // Unit covers sit at COVER_1_IMG + unit - 1 for units 1 to 27, and only unit 1 has its
        // lock hidden.
        for (int unit = 1; unit <= 27; unit++) {
            assertNotNull(view.getSpriteByTag(view.COVER_1_IMG + unit - 1));
            Sprite lock = view.getSpriteByTag(view.COVER_1_LOCK + unit - 1);
            assertTrue(lock.isVisible() == (unit > 1));
        }
        assertFalse(view.getSpriteByTag(view.COVER_1_MASK).isVisible());
    }

    @Test
    public void arrowsMoveTheFocusAndScrollTheShelf() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        MainView view = host.screen();
        Sprite firstBook = view.getSpriteByTag(101);
        // The first DOWN does not scroll, so the first book stays at y 375.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(375, firstBook.getY(), 0.1);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The second DOWN focuses tag 109, and after 300 the shelf has moved up by 218 to y 157.
        // The focused book is scaled to 1.1 and the first book back to 1.
        host.pass(300);
        assertEquals(109, view.focus_tag);
        assertEquals(375 - 218, firstBook.getY(), 0.1);
        assertEquals(1.1f, view.getSpriteByTag(109).scale(), 0.001);
        assertEquals(1f, firstBook.scale(), 0.001);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.pass(300);
        assertEquals(375, firstBook.getY(), 0.1);

        // From 101, RIGHT visits 102, 103 and 104, and the fourth RIGHT leaves the row for BTN_1;
        // LEFT returns to 104.
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(view.BTN_1, view.focus_tag);
        assertEquals(1.1f, view.getSpriteByTag(view.BTN_1).scale(), 0.001);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(104, view.focus_tag);

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.pass(300);
        // After restart() in the scrolled state, the same two DOWN presses must again give focus
        // 109 and y 157, as from a fresh start.
        view.restart();
        host.pass(100);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.pass(300);
        assertEquals(109, view.focus_tag);
        assertEquals(375 - 218, view.getSpriteByTag(101).getY(), 0.1);
    }

    @Test
    public void enterOnABookOpensItsUnitOrSaysWhyNot() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof CatActivity);
        assertEquals(1, host.front().getIntent().getIntExtra("unit", -1));
        host.key(KeyEvent.KEYCODE_BACK);

        // Unit 2 without a session opens LoginActivity.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof LoginActivity);
        host.key(KeyEvent.KEYCODE_BACK);

        // With pack 2 readable and the course bought, ENTER is refused with a toast because unit 1
        // is not finished.
        SharedDataUtil.setBooleanValue(host.front(), "canReadPack2", true);
        PackData.setIsBuy(host.front(), true);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof MainActivity);
        assertEquals("请先学完上一单元", ShadowToast.getTextOfLatestToast());

        // Not bought, but signed in with a session and a user, ENTER on unit 2 goes to
        // PayActivity.
        PackData.setIsBuy(host.front(), false);
        String session = Host.call("http://www.service.example/apiv3.aspx?func=1&openid=swkd_a&uuid=u&platform=ipvbst");
        SharedDataUtil.setLoginUser(new Gson().fromJson("{nickname:'小明',sex:'1'}", User.class), host.front());
        SharedDataUtil.setSession(session, host.front());
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof PayActivity);
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        // The first BACK only shows a toast, and the second sets host.ended.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("再次返回 退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(host.ended);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.ended);
    }
}
