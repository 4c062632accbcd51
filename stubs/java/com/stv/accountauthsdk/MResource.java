package com.stv.accountauthsdk;

import android.content.Context;

/**
 * Stand-in for a TV vendor's sign-in SDK (not rebuilt here): a resource id looked up by name in
 * the app's package; the last two arguments are not needed for that.
 */
public class MResource {
    public static int getResoure(Context context, String type, String name, boolean system, int fallback) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
