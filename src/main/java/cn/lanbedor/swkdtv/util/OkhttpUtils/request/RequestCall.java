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
            public void onResponse(final Call call, Response response)
            {
                final int code = response.code();
                String body = null;
                IOException failure = null;
                try
                {
                    body = response.body().string();
                } catch (IOException e)
                {
                    failure = e;
                } finally
                {
                    response.close();
                }
                final String text = body;
                final IOException error = failure != null || response.isSuccessful() ? failure
                        : new IOException("request failed, response's code is : " + code);
                delivery.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (error != null)
                        {
                            callback.onError(call, error, 0);
                        } else
                        {
                            callback.onResponse(text, 0);
                        }
                    }
                });
            }
        });
    }
}
