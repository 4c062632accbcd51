/*
 * Runs a web-based login. A LoginWebView loads the login page, and its script calls back through
 * WebViewJavaScriptFunction with an authorization code. getAccesstoken exchanges that code for an
 * access token and openid. It then fetches the user profile and a server session in parallel, and
 * the session in turn starts the create-id, purchase-record and learn-progress requests. Each
 * request increments loadingDataCount and each successful response decrements it. closeLoading
 * shows success and leaves the screen only when the count is back to zero and no request has set
 * loginFailed.
 */
package cn.lanbedor.swkdtv.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.bean.Access_token;
import cn.lanbedor.swkdtv.bean.User;
import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.util.DeviceUtils;
import cn.lanbedor.swkdtv.util.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.swkdtv.util.OkhttpUtils.callback.StringCallback;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import com.google.gson.Gson;

import okhttp3.Call;

public class LoginActivity extends GameActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    Context context;
    /**
     * webViewLayout holds the login page and loadingLayout is the overlay with the spinner and
     * optional text shown while the page or the requests are busy.
     */
    RelativeLayout webViewLayout, loadingLayout;
    TextView loadingText;
    LoginWebView webView;
    boolean webCanBack = true;
    private String mUrl;
    ImageView mLoading = null;
    AnimationDrawable mLoadingAnim = null;
    /**
     * Number of requests started but not yet answered successfully; closeLoading treats zero as
     * "all done".
     */
    int loadingDataCount = 0;
    /**
     * Set by any failed request and not cleared anywhere here, so after one failure later
     * successes no longer close the screen.
     */
    boolean loginFailed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.layout_login);

        webViewLayout = (RelativeLayout) findViewById(R.id.id_webViewLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.id_loadingLayout);
        loadingText = (TextView) findViewById(R.id.id_loadingText);

        // The spinner view is created in code and centered inside loadingLayout; its drawable must
        // be an AnimationDrawable for the cast below.
        mLoading = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(mLoading, params);

        mLoading.setImageResource(R.drawable.load_animation);
        mLoadingAnim = (AnimationDrawable) mLoading.getDrawable();

        webView = new LoginWebView(context);
        // The client handles page events, and the bridge object exposes the @JavascriptInterface
        // methods to the page script.
        webView.initView(context, webViewClient, new WebViewJavaScriptFunction());
        mUrl = "https://www.kidsapp.example/swkdtv/login/index.html";
        webView.loadUrl(mUrl);
        RelativeLayout.LayoutParams mWebParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewLayout.addView(webView, mWebParams);
    }

    void startLoading(final String msg) {
        if (webView != null) {
            // Posted to the view's queue because this is also reached from the JavaScript bridge,
            // whose methods run off the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (!mLoadingAnim.isRunning()) {
                        mLoadingAnim.stop();
                    }
                    mLoadingAnim.start();
                    // An empty message hides the text but keeps the overlay and spinner visible.
                    if (!TextUtils.isEmpty(msg)) {
                        loadingText.setText(msg);
                        loadingText.setVisibility(View.VISIBLE);
                    } else {
                        loadingText.setVisibility(View.INVISIBLE);
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    void closeLoading() {
        // Acts only after the last outstanding request has succeeded. For example, if three
        // requests are pending, the first two successes return early and the third finishes the
        // login by going back.
        if (loadingDataCount <= 0 && !loginFailed) {
            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            onBackPressed();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView instead of an external browser.
            view.loadUrl(url); // 使用当前WebView处理跳转
            return true; //true表示此事件在此处被处理，不需要再广播
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the login page's own URL removes the overlay; other pages that finish loading
            // keep the overlay that onPageStarted showed.
            if (url.equals("https://www.kidsapp.example/swkdtv/login/index.html")) {
                mLoadingAnim.stop();
                loadingLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.VISIBLE);
            }

            Log.i(TAG, "onPageFinished");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mLoadingAnim.stop();
            loadingLayout.setVisibility(View.GONE);

            Log.i(TAG, "onReceivedError");
            Toast.makeText(LoginActivity.this, "登录页加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted");
            // Each page load shows the spinner without text until onPageFinished or
            // onReceivedError hides it.
            startLoading("");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.i(TAG, "onLoadResource");
        }
    };

    final class WebViewJavaScriptFunction {

        /**
         * Called by the page script with the authorization code obtained in the page; it starts
         * the whole token and session chain.
         */
        @JavascriptInterface
        public void getCodeFromJS(String jsCode) { //获取code
            getAccesstoken(jsCode);
        }

        @JavascriptInterface
        public void getCodeFromJSError() { //登录code获取失败
            Log.e(TAG, "getCodeFromJSError");
            Toast.makeText(LoginActivity.this, "登录失败：code err", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void toastInfoFromJs(String info) {
            Log.i(TAG, "showInfoFromJs");
            if (TextUtils.isEmpty(info)) {
                Toast.makeText(LoginActivity.this, "空消息", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public String sendPlatformToJs() { //返回平台标识
            Log.i(TAG, "sendPlatformToJs");
            return Constants.platform;
        }

    }

    public void getAccesstoken(String jscode) {
        // An empty code is ignored, so the page stays usable and no request is counted.
        if (TextUtils.isEmpty(jscode)) {
            return;
        }
        webCanBack = false;
        // The web page is hidden while the requests run, so the user sees only the loading overlay
        // with its message.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.INVISIBLE);
            }
        });
        startLoading(getResources().getString(R.string.get_buy));
        loadingDataCount++;

        String id = "YOUR_WECHAT_APP_ID";
        String secret = "YOUR_WECHAT_APP_SECRET";
        // The code is concatenated into the query without URL encoding.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + id + "&secret=" + secret
                + "&code=" + jscode + "&grant_type=authorization_code";

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the counter is not decremented, but loginFailed already blocks
                // closeLoading.
                loginFailed = true;
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "登录失败：access_token error");
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // Decremented before getUserInfo and getSession increment it again. closeLoading
                // is not called here, so the count briefly reaching zero does not finish the
                // login.
                loadingDataCount--;
                Access_token access_token = new Gson().fromJson(response, Access_token.class);
                // A response without an openid is handled like a network failure by calling
                // onError directly with null arguments.
                if (access_token == null || access_token.getOpenid() == null) {
                    onError(null, null, id);
                    return;
                }
                getUserInfo(access_token);
                // Runs in parallel with getUserInfo, and the two results are combined only through
                // loadingDataCount.
                getSession(access_token.getOpenid(), DeviceUtils.getInstance().runCheckUUID(LoginActivity.this),
                        Constants.platform);
            }
        });
    }

    public void getUserInfo(Access_token access_token) {
        loadingDataCount++;

        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token.getAccess_token()
                + "&openid=" + access_token.getOpenid();

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loginFailed = true;
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "登录失败：userInfo error");
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                loadingDataCount--;
                Log.d(TAG, "getUserInfo response=" + response);
                // 保存登录用户的信息
                SharedDataUtil.setLoginUser(new Gson().fromJson(response, User.class), context);
                closeLoading();
            }
        });
    }

    public void getSession(String openId, String uuid, String platform) {
        loadingDataCount++;
        // The openid is prefixed with "swkd_" before it is sent to the app server.
        String openIdLanbedor = "swkd_" + openId;
        String url = "https://www.kidsapp.example/apiv3.aspx?func=1" + "&openid=" + openIdLanbedor + "&uuid=" + uuid + "&platform=" + platform;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loginFailed = true;
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "登录失败：session error");
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                loadingDataCount--;
                Log.d(TAG, "getSession response received");
                if (!TextUtils.isEmpty(response)) {
                    // The trimmed session string is stored and then passed to all three follow-up
                    // requests, which each add to the counter.
                    response = response.trim();
                    SharedDataUtil.setSession(response, context);
                    getCreateID(response);
                    get601BuyInfo(response);
                    downloadUserLearnProgress(context, response);
                } else {
                    loginFailed = true;
                    loadingLayout.setVisibility(View.GONE);
                    Log.e(TAG, "登录失败：session error");
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void downloadUserLearnProgress(final Context context, String session) {
        loadingDataCount++;
        String varName = PackData.KEY_SERV_KV_Progress;
        // The timestamp is in whole seconds and takes part in the signature, so ts and vs must be
        // built from the same value.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is the MD5 of variable name, session, timestamp and a fixed salt
        // concatenated in that order.
        String vs = SharedDataUtil.getMD5(varName + session + ts + "YOUR_SIGN_SALT");

        String url = "https://www.kidsapp.example/apiv3.aspx?func=26" + "&se=" + session + "&vn=" + varName + "&ts=" + ts
                + "&vs=" + vs;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loginFailed = true;
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "登录失败：get key value err");
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                loadingDataCount--;
                Log.d(TAG, "get key-value:" + response);
                // Any response containing "err" counts as a failure.
                if (response.contains("err")) {
                    onError(null, null, id);
                    return;
                }

                response = response.trim();
                String progress;
                // "rst:nothing" means no stored progress and maps to 1. Otherwise the value is the
                // part after the first ':' of the second '|' field; for example "x|total:12"
                // yields "12".
                if (response.contains("rst:nothing")) {
                    progress = "1";
                } else {
                    progress = response.split("\\|")[1].split(":")[1];
                }

                int totalClass = Integer.valueOf(progress);
                // Values of 1 or less, including the "nothing" case, are replaced by
                // PackData.learnTotalClass before saving; 12 stays 12.
                totalClass = totalClass <= 1 ? PackData.learnTotalClass : totalClass;
                PackData.setProgress(context, totalClass, false);
                closeLoading();
            }
        });
    }

    public void get601BuyInfo(String session) { // 获取购买记录
        loadingDataCount++;
        // Asks for the purchase record of item 601 for this session.
        String url = "https://www.kidsapp.example/apiv3.aspx?func=25&lid=601&se=" + session;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loginFailed = true;
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "登录失败：用户购买记录获取失败");
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                loadingDataCount--;
                if (!TextUtils.isEmpty(response)) {
                    response = response.trim();
                    // The trimmed response is parsed as an integer: 1 means purchased, and any
                    // other number means not purchased.
                    if (Integer.valueOf(response) == 1) {
                        PackData.setIsBuy(context, true);
                    } else {
                        PackData.setIsBuy(context, false);
                    }

                    Log.d(TAG, "购买记录:" + response);
                    closeLoading();
                } else {
                    loginFailed = true;
                    loadingLayout.setVisibility(View.GONE);
                    Log.e(TAG, "登录失败：用户购买记录获取失败");
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getCreateID(String session) {
        loadingDataCount++;
        String url = "https://www.kidsapp.example/apiv3.aspx?func=24&se=" + session;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loginFailed = true;
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "登录失败：create id err");
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response, int id) {
                loadingDataCount--;
                Log.d(TAG, "get createid =" + response);
                if (!TextUtils.isEmpty(response)) {
                    // The trimmed create id is saved, and this counts as one of the completions
                    // closeLoading waits for.
                    SharedDataUtil.setCreateID(response.trim(), context);
                    closeLoading();
                } else {
                    loginFailed = true;
                    loadingLayout.setVisibility(View.GONE);
                    Log.e(TAG, "登录失败：create id err");
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
