/*
 * Entry point for HTTP calls: get() starts a builder, and RequestCall uses the lazily created
 * shared client and main-thread handler from here to run and deliver each call.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils;

import android.os.Handler;
import android.os.Looper;

import cn.lanbedor.swkdtv.util.OkhttpUtils.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Sends requests with one shared OkHttpClient and hands the answers to the main thread.
 */
public class OkHttpUtils
{
    /**
     * Created on first use and then reused, so every request shares one client's connection pool
     * and threads.
     */
    private static OkHttpClient client;
    private static Handler delivery;

    public static GetBuilder get()
    {
        return new GetBuilder();
    }

    /**
     * Synchronized so threads racing on first use still create only one client.
     */
    public static synchronized OkHttpClient getOkHttpClient()
    {
        if (client == null)
        {
            client = new OkHttpClient();
        }
        return client;
    }

    public static synchronized Handler getDelivery()
    {
        if (delivery == null)
        {
            delivery = new Handler(Looper.getMainLooper());
        }
        return delivery;
    }
}
