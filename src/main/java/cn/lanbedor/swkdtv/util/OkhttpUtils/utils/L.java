/*
 * Writes error logs under the tag OkHttp only while the static debug flag is true, which defaults
 * to false.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.utils;

import android.util.Log;

public class L
{
    private static boolean debug;

    public static void e(String msg)
    {
        if (debug)
        {
            Log.e("OkHttp", msg);
        }
    }
}
