package com.stv.accountauthsdk.transport;

/**
 * Stand-in for a TV vendor's sign-in SDK (not rebuilt here): the answer to a QR key check.
 */
public class CheckQRImageTask {
    public interface CheckQRImageCallback {
        void onQRImageChecked(boolean success, int errorCode, String authcode);
    }
}
