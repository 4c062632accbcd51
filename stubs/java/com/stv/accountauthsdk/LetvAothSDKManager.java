package com.stv.accountauthsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stv.accountauthsdk.transport.CheckQRImageTask;
import com.stv.accountauthsdk.transport.CreateQRImageTask;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a TV vendor's sign-in service (not rebuilt here). It hands out QR keys, and a key
 * counts as confirmed once confirm() records the auth code that a phone would send after
 * scanning; no one else confirms it.
 */
public class LetvAothSDKManager {
    public static final String QR_IMAGE_URL = "http://www.vendor.example/swkdtv/qr.png?key=";
    private static final Map<String, String> confirmedCodes = new HashMap<String, String>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void GetQRImageUrl(Context context, String appid, String appsecret,
                                     final CreateQRImageTask.QRImageGotCallback callback) {
        final String key = UUID.randomUUID().toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onQRImageGot(true, 0, key, QR_IMAGE_URL + key);
            }
        });
    }

    public static void CheckQRImage(Context context, String key, String appid, String appsecret,
                                    final CheckQRImageTask.CheckQRImageCallback callback) {
        final String code;
        synchronized (confirmedCodes) {
            code = confirmedCodes.remove(key);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onQRImageChecked(code != null, code != null ? 0 : 20105, code);
            }
        });
    }

    /** What the phone does after scanning the code of key: the next check hands authCode on. */
    public static void confirm(String key, String authCode) {
        synchronized (confirmedCodes) {
            confirmedCodes.put(key, authCode);
        }
    }
}
