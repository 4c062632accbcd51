package com.example.letvaccountauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.main.MainActivity;

import com.stv.accountauthsdk.LetvAccountAuthSDK;
import com.stv.accountauthsdk.LetvAothSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAuthAccountActivityTest {
    private final List<String> answers = new ArrayList<>();

    private Host startAsTheSdkDoes() {
        LetvAccountAuthSDK.appid = "app";
        LetvAccountAuthSDK.appsecret = "secret";
        // The callback is a static field, so each test sets it again to point at its own answers
        // list.
        LetvAccountAuthSDK.mGetAuthCodeCallback = (code, authCode) -> answers.add(code + ":" + authCode);
        return Host.launch(QRCodeAuthAccountActivity.class, 500);
    }

    @Test
    public void theConfirmedCodesAuthCodeIsHandedBack() {
        Servers servers = Host.device();
        Host host = startAsTheSdkDoes();
        assertNotNull(((ImageView) host.front().findViewById(R.id.html5_qrcode_image)).getDrawable());
        String image = servers.takeServed().stream().filter(u -> u.contains("qr.png")).findFirst().get();
        host.pass(3100);
        assertTrue(answers.isEmpty());
        // The key follows "key=" in the image URL, hence the offset of 4. Confirming the key lets
        // the next check take the code once and answer 0.
        LetvAothSDKManager.confirm(image.substring(image.indexOf("key=") + 4), "auth-42");
        host.pass(3100);
        assertEquals(List.of("0:auth-42"), answers);
        assertTrue(host.ended);
    }

    @Test
    public void aCheckAnsweredAfterAnotherScreenCoversItStartsNoOther() {
        Host.device();
        Host host = startAsTheSdkDoes();
        QRCodeAuthAccountActivity activity = (QRCodeAuthAccountActivity) host.front();
        activity.startActivity(new Intent(activity, MainActivity.class));
        host.pass(500);
        // Feeds the not-confirmed answer (20105) that a check already in flight would deliver
        // after the screen was covered. The later confirm would surface through any further check,
        // so an empty list means no further check was started.
        activity.checkQRImageCallback.onQRImageChecked(false, 20105, null);
        LetvAothSDKManager.confirm(ReflectionHelpers.getField(activity, "qrKey"), "auth-late");
        host.pass(3500);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aFailedImageIsToldAndBackReportsTheCancel() {
        Servers servers = Host.device();
        servers.fail("qr.png");
        Host host = startAsTheSdkDoes();
        assertEquals("二维码获取失败", ShadowToast.getTextOfLatestToast());
        host.key(KeyEvent.KEYCODE_BACK);
        // The empty text after the colon means the cancel hands back an empty auth code; a null
        // would print as "null".
        assertEquals(List.of("20104:"), answers);
        assertTrue(host.ended);
    }
}
