/*
 * Receiver of a RequestCall's outcome; RequestCall passes 0 as id to both methods.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.callback;

import okhttp3.Call;

/**
 * Both methods run on the main thread: onResponse with the body of a successful reply, onError
 * for a failed call or an HTTP error status.
 */
public abstract class StringCallback
{
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
