package com.stv.accountauthsdk.transport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for a TV vendor's sign-in SDK (not rebuilt here): fetches the QR image off the main
 * thread and hands it, or null when it could not be had, to the callback.
 */
public class LoadImageTask extends AsyncTask<Void, Void, Drawable> {
    private final Context context;
    private final String key;
    private final String url;
    private final LoadImageCallback callback;

    public interface LoadImageCallback {
        void onImageLoaded(String key, Drawable drawable, String url);
    }

    public LoadImageTask(Context context, String key, String url, LoadImageCallback callback) {
        this.context = context;
        this.key = key;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        callback.onImageLoaded(key, drawable, url);
    }
}
