package com.stv.accountauthsdk;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for a TV vendor's sign-in SDK (not rebuilt here): the MD5 of a string, in hex.
 */
public class Utils {
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
