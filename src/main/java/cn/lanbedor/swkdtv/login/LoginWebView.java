/*
 * WebView for the login page; initView sets JavaScript, the client and the page bridge in one
 * call.
 */
package cn.lanbedor.swkdtv.login;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 登录页的 WebView：页面通过名为 android 的对象调用 bridge 的方法
 */
public class LoginWebView extends WebView {
    public LoginWebView(Context context) {
        super(context);
    }

    /**
     * Call before loading the page: an interface added with addJavascriptInterface only becomes
     * visible to pages loaded afterwards.
     */
    public void initView(Context context, WebViewClient client, Object bridge) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(client);
        addJavascriptInterface(bridge, "android");
    }
}
