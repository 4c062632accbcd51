/*
 * Runs a QR-code sign-in screen. On each resume it requests a QR image URL and key, downloads and
 * shows the image, and then polls the check call with the latest key every 3000 ms. Success hands
 * the returned auth code to the SDK's static auth-code callback and finishes the activity, while a
 * back press reports 20104 with an empty code. Every step arrives through a callback, so the order
 * is request, image callback, load callback, then check callback. Polling depends on the resumed
 * flag and is cancelled in onPause and onStop.
 */
package com.example.letvaccountauthsdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.core.R;
import com.stv.accountauthsdk.LetvAccountAuthSDK;
import com.stv.accountauthsdk.LetvAothSDKManager;
import com.stv.accountauthsdk.MResource;
import com.stv.accountauthsdk.Utils;
import com.stv.accountauthsdk.transport.CheckQRImageTask;
import com.stv.accountauthsdk.transport.CreateQRImageTask;
import com.stv.accountauthsdk.transport.LoadImageTask;

public class QRCodeAuthAccountActivity extends Activity {

    private ImageView qrImageView;
    /**
     * Key from the latest successful request; checkRunnable reads it at run time, so a newer
     * request's key replaces the old one for later checks.
     */
    private String qrKey = null;
    /**
     * Suppresses the refresh toast on the first onResume only; each later resume shows it before
     * requesting a new code.
     */
    private boolean isFirstRequest = true;
    /**
     * Set in onResume and cleared in onPause. scheduleCheck posts nothing while it is false, so a
     * callback arriving after a pause does not restart polling.
     */
    private boolean resumed = false;

    private long lastBackPressTime = 0;

    private Handler handler = new Handler();

    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            String inputKey = qrKey;
            Log.i("QRCodeAuthAccountActivity", "======CheckQRImage==input key value=====" + inputKey);
            LetvAothSDKManager.CheckQRImage(QRCodeAuthAccountActivity.this, inputKey, LetvAccountAuthSDK.appid,
                    LetvAccountAuthSDK.appsecret, checkQRImageCallback);
        }
    };

    private void initViews() {
        qrImageView = (ImageView) findViewById(MResource.getResoure(this, "id", "html5_qrcode_image", false,
                R.attr.PageGridView_animation));
    }

    CreateQRImageTask.QRImageGotCallback qrImageGotCallback = new CreateQRImageTask.QRImageGotCallback() {

        @Override
        public void onQRImageGot(boolean success, int errorCode, String key, String qrImageUrl) {
            // On failure only a toast is shown; no load or check follows until the next resume
            // requests again.
            if (success) {
                qrKey = key;
                Log.i("qrdev", "=====qrcode image url======" + qrImageUrl + "=====qrcode key=======" + key);
                // The MD5 of the URL is passed as the image task's key, so the same URL always
                // maps to the same key.
                LoadImageTask loadImgTask = new LoadImageTask(QRCodeAuthAccountActivity.this,
                        Utils.getMd5(qrImageUrl), qrImageUrl, loadImageCallback);
                loadImgTask.execute();
            } else {
                Toast.makeText(
                        QRCodeAuthAccountActivity.this,
                        getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string",
                                "toast_qrcode_create_failed", false, R.dimen.abc_action_bar_elevation_material)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void requestQRImage() {
        if (isFirstRequest) {
            isFirstRequest = false;
        } else {
            Toast.makeText(QRCodeAuthAccountActivity.this,
                    getString(MResource.getResoure(this, "string", "toast_qrcode_update", false,
                            R.dimen.abc_action_bar_icon_vertical_padding_material)), Toast.LENGTH_SHORT).show();
        }

        LetvAothSDKManager.GetQRImageUrl(QRCodeAuthAccountActivity.this, LetvAccountAuthSDK.appid,
                LetvAccountAuthSDK.appsecret, qrImageGotCallback);
    }

    LoadImageTask.LoadImageCallback loadImageCallback = new LoadImageTask.LoadImageCallback() {

        @Override
        public void onImageLoaded(String key, Drawable drawable, String url) {
            // Polling starts only after the image is shown. A null drawable or an empty key shows
            // a fallback image and a toast instead, and no check is scheduled.
            if (drawable != null && !TextUtils.isEmpty(key)) {
                qrImageView.setImageDrawable(drawable);
                scheduleCheck();
            } else {
                qrImageView.setImageResource(cn.lanbedor.swkdtv.R.array.week_list);
                Toast.makeText(
                        QRCodeAuthAccountActivity.this,
                        getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string",
                                "toast_qrcode_create_failed", false, R.dimen.abc_action_bar_elevation_material)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts one check 3000 ms later, in place of any still waiting, and only while resumed. Each
     * failed check posts the next, so checking goes on until success, onPause or onStop.
     */
    private void scheduleCheck() {
        cancelCheck();
        if (resumed) handler.postDelayed(checkRunnable, 3000);
    }

    CheckQRImageTask.CheckQRImageCallback checkQRImageCallback = new CheckQRImageTask.CheckQRImageCallback() {
        @Override
        public void onQRImageChecked(boolean success, int errorCode, String authcode) {
            // When the static callback is null, success neither reports nor finishes, and no
            // further check is posted, so polling stops here.
            if (success) {
                if(LetvAccountAuthSDK.mGetAuthCodeCallback!=null){
                	Log.i("QRCodeAuthAccountActivity", "== mCheckQRImageCallback == = success======");
                	LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(0, authcode);//用0代表成功标志
                	QRCodeAuthAccountActivity.this.finish();
                }
            } else {
                scheduleCheck();
            }
        }
    };

    private void cancelCheck() {
        handler.removeCallbacks(checkRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getResoure(this, "layout", "qrcode_auth_activity", false,
                R.bool.abc_config_actionMenuItemAllCaps));
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // lastBackPressTime starts at 0, so the first press always exceeds 1000 ms and reports
            // 20104 with an empty code. A second press within 1000 ms goes to super without
            // reporting. Both paths still pass the key to super.onKeyDown.
            if (System.currentTimeMillis() - lastBackPressTime <= 1000) {
                return super.onKeyDown(keyCode, event);
            } else {
            	if(LetvAccountAuthSDK.mGetAuthCodeCallback!=null){
            		Log.i("QRCodeAuthAccountActivity", "==KEYCODE_BACK == = get code fail======");
            		LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(20104, "");
            	}
            }
            // Reached only on the reporting branch, since a quick second press returns early.
            lastBackPressTime = System.currentTimeMillis();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Stops polling; the next onResume requests a fresh image and key.
        cancelCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        requestQRImage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelCheck();
    }

}
