package com.stv.accountauthsdk.transport;

/**
 * Stand-in for a TV vendor's sign-in SDK (not rebuilt here): the answer to a QR key request.
 */
public class CreateQRImageTask {
    public interface QRImageGotCallback {
        void onQRImageGot(boolean success, int errorCode, String key, String qrImageUrl);
    }
}
