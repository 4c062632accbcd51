/*
 * Covers the login page's bridge to the app. The page calls named bridge methods through
 * host.page, and a code from the page starts a chain of server calls. That chain ends either back
 * on the shelf showing the server's progress, purchase and user, or in a single failure toast.
 * openLogin walks shelf focus to the login button, and each test scripts its Servers replies
 * before launching.
 */
package cn.lanbedor.swkdtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.base.sprite.TextSprite;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.main.MainActivity;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String API = "http://www.service.example/apiv3.aspx?";

    /** Opens the login page from the shelf's login button. */
    private static LoginActivity openLogin(Host host) {
        // Four RIGHT and three DOWN from the first book reach the button whose ENTER opens
        // LoginActivity. The cast fails if anything else is in front.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            host.key(key);
        }
        return (LoginActivity) host.front();
    }

    @Test
    public void theCodeFromThePageSignsTheUserInWithTheServersProgressAndPurchase() {
        Servers servers = Host.device();
        // The openid is swkd_o followed by the hex hashCode of "child", which ties this prepared
        // account to the page code "child" used later.
        String session = Host.call(API + "func=1&openid=swkd_o" + Integer.toHexString("child".hashCode()));
        // func=27 stores 601_progress as 8, and func=15 with lid=601 plus recordPayment mark the
        // course bought. After login these must come back as learnTotalClass 8 and isBuy.
        Host.call(API + "func=27&se=" + session + "&vn=601_progress&vv=8");
        Host.call(API + "func=15&se=" + session + "&lid=601");
        servers.recordPayment(session);
        // The 800 delay on sns/userinfo is absorbed by passUntil, which waits for MainActivity
        // rather than a fixed time.
        servers.delay("sns/userinfo", 800);
        Host host = Host.launch(MainActivity.class, 1500);

        LoginActivity login = openLogin(host);
        assertTrue(((android.widget.ImageView) login.loadingLayout.getChildAt(1)).getDrawable() instanceof AnimationDrawable);
        // The loading layout holds an AnimationDrawable but stays GONE until a code arrives.
        assertEquals(View.GONE, login.loadingLayout.getVisibility());
        assertEquals("ipvbst", host.page("sendPlatformToJs"));
        // An empty message from the page is shown as a fixed text, and the page's error call shows
        // the code-error toast.
        host.page("toastInfoFromJs", "");
        assertEquals("空消息", ShadowToast.getTextOfLatestToast());
        host.page("getCodeFromJSError");
        assertEquals("登录失败：code err", ShadowToast.getTextOfLatestToast());

        host.page("getCodeFromJS", "child");
        host.passUntil(() -> host.front() instanceof MainActivity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(8, PackData.learnTotalClass);
        assertTrue(PackData.isBuy);
        SpriteView shelf = host.screen();
        assertFalse(shelf.getSpriteByTag(302).isVisible());
        String nickname = SharedDataUtil.getLoginUser(host.front()).getNickname();
        assertTrue(nickname.startsWith("小朋友"));
        assertEquals(nickname, ((TextSprite) shelf.getSpriteByTag(34)).text);
        assertEquals(SharedDataUtil.getCreateID(host.front()), ((TextSprite) shelf.getSpriteByTag(33)).text);
        host.passUntil(() -> shelf.getSpriteByTag(32).getBitmap().getWidth() == 105);
        List<String> served = servers.takeServed();
        // The login page must come from the https login path, and every call to the app's apiv3
        // must use https, even though this test's own Host.call setup uses API over http.
        assertTrue(served.stream().anyMatch(u -> u.startsWith("https://www.kidsapp.example/swkdtv/login/")));
        assertTrue(served.stream().filter(u -> u.contains("kidsapp.example/apiv3")).allMatch(u -> u.startsWith("https://")));
    }

    @Test
    public void anEmptyCodeDoesNothing() {
        Servers servers = Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        openLogin(host);
        // This call discards the requests made while the shelf and login page opened, so the later
        // emptiness check covers only the empty code.
        servers.takeServed();
        host.page("getCodeFromJS", "");
        host.pass(500);
        assertTrue(servers.takeServed().isEmpty());
        assertTrue(host.front() instanceof LoginActivity);
    }

    @Test
    public void aStepTheServerFailsOrRefusesEndsInLoginFailedWhateverRepliesFollow() {
        // The five failures are an oauth2 transport failure, an oauth2 errcode reply, func=24
        // failing while func=25 and func=26 lag behind it, a func=26 transport failure, and a
        // func=26 reply of err:session.
        List<Consumer<Servers>> failures = List.of(
                servers -> servers.fail("sns/oauth2"),
                servers -> servers.answer("sns/oauth2", "{\"errcode\":40163,\"errmsg\":\"code been used\"}"),
                servers -> {
                    servers.fail("func=24");
                    servers.delay("func=25", 500);
                    servers.delay("func=26", 500);
                },
                servers -> servers.fail("func=26"),
                servers -> servers.answer("func=26", "err:session"));
        for (Consumer<Servers> failure : failures) {
            Servers servers = Host.device();
            // The session is cleared every round so that no earlier round lends one to the next.
            SharedDataUtil.setSession("", RuntimeEnvironment.getApplication());
            failure.accept(servers);
            Host host = Host.launch(MainActivity.class, 1500);
            LoginActivity login = openLogin(host);
            host.page("getCodeFromJS", "child");
            host.passUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
            // One more second passes after the first failure toast, and the toast must still be
            // the failure, so replies that arrive late do not replace it.
            host.pass(1000);
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, login.loadingLayout.getVisibility());
            // The chain must never go on to a request carrying openid=swkd_null.
            assertTrue(servers.takeServed().stream().noneMatch(u -> u.contains("openid=swkd_null")));
            host.key(KeyEvent.KEYCODE_BACK);
            assertTrue(host.front() instanceof MainActivity);
        }
    }
}
