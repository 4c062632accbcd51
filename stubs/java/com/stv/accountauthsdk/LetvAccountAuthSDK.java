package com.stv.accountauthsdk;

/**
 * Stand-in for a TV vendor's sign-in SDK (not rebuilt here): the app's id and secret and the
 * callback that receives the auth code.
 */
public class LetvAccountAuthSDK {
    public static String appid;
    public static String appsecret;
    public static GetAuthCodeCallback mGetAuthCodeCallback;

    public interface GetAuthCodeCallback {
        void onAuthCodeGot(int errorCode, String authCode);
    }
}
