/*
 * Wraps one prepared OkHttp request; execute enqueues it on the shared client and, from OkHttp's
 * background thread, posts the body text or the error to the main-thread handler, where the
 * StringCallback runs.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.request;

import android.os.Handler;

import cn.lanbedor.swkdtv.util.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.swkdtv.util.OkhttpUtils.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall
{
    private final Request request;

    public RequestCall(Request request)
    {
        this.request = request;
    }

    /**
     * Runs the request off the main thread, then calls the callback on the main thread.
     */
    public void execute(final StringCallback callback)
    {
        final Handler delivery = OkHttpUtils.getDelivery();
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(final Call call, final IOException e)
            {
                delivery.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    // An HTTP error status such as 404 becomes an IOException so it takes the same
                    // onError path as a network failure.
                    if (!response.isSuccessful())
                    {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // The body is read here on the background thread, and only the resulting
                    // string crosses to the main thread.
                    final String text = response.body().string();
                    delivery.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResponse(text, 0);
                        }
                    });
                } catch (IOException e)
                {
                    // Status errors and body read errors are routed through onFailure, so they too
                    // are posted to onError.
                    onFailure(call, e);
                } finally
                {
                    // Closing in finally releases the connection whether or not the body was read.
                    response.close();
                }
            }
        });
    }
}
