/*
 * Tests the purchase screen reached when a signed-in user chooses locked unit 2. It covers the
 * price from the server, refusals, the platform billing paths picked by the pay type set for
 * platform ipvbst, and the app's own QR payment checked against server records. openPurchase sets
 * up the session and user, and optionally a pay type, before launch. payView reads the private
 * gameView field, and buy presses ENTER and waits 1000.
 */
package cn.lanbedor.swkdtv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.bean.User;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.main.MainActivity;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private Servers servers;
    private String session;

    /** A signed-in user on the shelf picks the locked unit 2 and reaches the purchase screen. */
    private Host openPurchase(String platformPayType) {
        servers = Host.device();
        // With null no pay type is set, and in the last test this leads to the app's own QR
        // payment.
        if (platformPayType != null) servers.setPayType("ipvbst", platformPayType);
        session = Host.call("http://www.service.example/apiv3.aspx?func=1&openid=swkd_p");
        SharedDataUtil.setSession(session, RuntimeEnvironment.getApplication());
        SharedDataUtil.setLoginUser(new Gson().fromJson("{nickname:'小红',sex:'2'}", User.class),
                RuntimeEnvironment.getApplication());
        Host host = Host.launch(MainActivity.class, 1500);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof PayActivity);
        host.pass(500);
        return host;
    }

    private static PayView payView(Host host) {
        return ReflectionHelpers.getField(host.front(), "gameView");
    }

    private static void buy(Host host) {
        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(1000);
    }

    @Test
    public void thePriceIsDrawnDigitByDigitAndRefreshedFromTheServer() {
        Host host = openPurchase(null);
        PayView view = payView(host);
        Map<String, ?> clips = new TextureFrameJsonParser(host.front()).parseClipFrame2("buy_u.json");
        // The price 39 is stored as latest_price and drawn one digit per sprite: TAG_PRICE shows
        // num3 and TAG_PRICE + 1 shows num9.
        assertEquals("39", SharedDataUtil.getString(host.front(), "latest_price"));
        assertEquals(ReflectionHelpers.<Rect>getField(clips.get("num3.png"), "frameRect"),
                view.getSpriteByTag(view.TAG_PRICE).getBitmapSrcRect());
        assertEquals(ReflectionHelpers.<Rect>getField(clips.get("num9.png"), "frameRect"),
                view.getSpriteByTag(view.TAG_PRICE + 1).getBitmapSrcRect());
    }

    @Test
    public void aBoughtCourseOrAStaleSessionIsRefused() {
        Host host = openPurchase(null);
        // Recording a purchase after the screen opened makes buy answer with the already-bought
        // toast.
        Host.call("http://www.service.example/apiv3.aspx?func=15&lid=601&se=" + session);
        servers.recordPayment(session);
        buy(host);
        assertEquals("无需重复订购", ShadowToast.getTextOfLatestToast());

        // With an empty session the next buy asks for a new login, and cankeydown stays true.
        SharedDataUtil.setSession("", host.front());
        host.pass(300);
        buy(host);
        assertEquals("登录已过时，需要重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(payView(host).cankeydown);
    }

    @Test
    public void platformBillingAnswersUnpaidOnEachOfItsPaths() {
        // Pay type ipvqt19 ends in a cancel toast with PayActivity still in front and keys
        // enabled.
        Host host = openPurchase("ipvqt19");
        buy(host);
        assertEquals("订购取消了", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof PayActivity);
        assertTrue(payView(host).cankeydown);

        // Switching to ipvm gives a payment-failure toast after 300.
        servers.setPayType("ipvbst", "ipvm");
        host.pass(300);
        buy(host);
        assertEquals("支付失败 订购取消了", ShadowToast.getTextOfLatestToast());
        assertTrue(payView(host).cankeydown);

        // ipvbst shows a dialog with DLG_BTN_1 and leaves openbstsdk false. Two ENTERs and 5500
        // later the server check finds no record and the dialog is gone.
        servers.setPayType("ipvbst", "ipvbst");
        host.pass(300);
        buy(host);
        PayView view = payView(host);
        assertNotNull(view.getSpriteByTag(view.DLG_BTN_1));
        assertFalse(view.openbstsdk);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(5500);
        assertEquals("未找到相关订购记录", ShadowToast.getTextOfLatestToast());
        assertNull(view.getSpriteByTag(view.DLG_BTN_1));
    }

    @Test
    public void theAppsOwnQrPaymentIsCheckedAgainstTheServer() {
        Host host = openPurchase(null);
        // buy shows the TAG_ALIPAY_QR sprite. Two ENTERs ask the server, and with no payment
        // recorded the not-found toast shows and the loading layout is GONE again.
        buy(host);
        PayView view = payView(host);
        assertNotNull(view.getSpriteByTag(view.TAG_ALIPAY_QR));
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(5500);
        assertEquals("未找到相关订购记录", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof PayActivity);
        assertEquals(View.GONE, host.front().findViewById(cn.lanbedor.swkdtv.R.id.id_loadingLayout).getVisibility());

        buy(host);
        // After recordPayment the same two ENTERs succeed: the toast thanks the user, the shelf
        // returns and isBuy is set.
        servers.recordPayment(session);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(5500);
        assertEquals("感谢您 订购成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof MainActivity);
        assertTrue(PackData.isBuy);
        SpriteView shelf = host.screen();
        assertFalse(shelf.getSpriteByTag(302).isVisible());
    }
}
