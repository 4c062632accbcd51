/*
 * Downloads one URL to a local file on a background thread, can show a horizontal progress dialog,
 * and reports the outcome through the caller's Handler. The caller supplies the target file path,
 * an optional unzip directory, whether to show progress, and the Handler. The AsyncTask then runs
 * onPreExecute, doInBackground, onProgressUpdate and onPostExecute in that order. When an unzip
 * directory is given, a successful download is handed to Async_unzipping with the same Handler, so
 * the caller receives only one final message in either case. The messages are what 0 for success
 * and what 1 for failure, with the message text in obj.
 */
package cn.lanbedor.swkdtv.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.lanbedor.swkdtv.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Async_download extends AsyncTask<String, String, String> {
    /**
     * Used only to build the progress dialog, which needs an Activity context.
     */
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * When false, mProgressDialog is never created, so every use of it below is guarded by this
     * flag.
     */
    private boolean isNeedProgress = false;
    private Handler handler;
    /**
     * Local path the downloaded bytes are written to; it is also the archive path passed on for
     * unzipping.
     */
    private String fileStorage;
    /**
     * Empty or null means the download is the end of the job; otherwise it is the directory handed
     * to Async_unzipping.
     */
    private String unzipStorage;

    public Async_download(Activity activity, String downloadStored, String unzipStored, boolean isNeedProgress, Handler handler) {
        mActivity = activity;
        fileStorage = downloadStored;
        this.handler = handler;
        unzipStorage = unzipStored;
        this.isNeedProgress = isNeedProgress;
    }

    /*
     * 函数功能：检下内网空间是否超过50M
     */
    public boolean prepare_download() {
        // Free space is converted from bytes to whole MiB with integer division, so 52,000,000
        // bytes gives 49 and the check fails.
        long space = StorageUtil.getInternalStorageAvailableSpace() / (1024 * 1024);
        if (space < 50) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        if (isNeedProgress) {
            // The dialog is built here, on the UI thread, and is non-cancelable so the user cannot
            // dismiss it while the transfer runs.
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("文件下载中...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        // The literal "succ" marks success, and onPostExecute compares against exactly this
        // string; any other value is a failure text shown to the user.
        String info = "succ";
        InputStream is = null;
        OutputStream os = null;
        try {
            // Only the first URL passed to execute is used.
            URL url = new URL(urls[0]);
            URLConnection conn = url.openConnection();
            conn.connect();
            /**
             * 下载文件
             */
            is = new BufferedInputStream(url.openStream());
            os = new FileOutputStream(fileStorage);
            // The content length comes from conn, while the bytes are read from a separate stream
            // opened by url.openStream. It is -1 when the server sends no length.
            int length = conn.getContentLength();
            byte data[] = new byte[1024];
            long total = 0;
            int count = -1;

            while ((count = is.read(data)) != -1) {
                total += count;
                // Progress is a percentage of the bytes read so far, for example 1024 of 2048
                // gives 50. It is published only when the length is known, which also avoids
                // dividing by zero. Because total is a long, total * 100 does not overflow for
                // large files.
                if (length > 0) this.publishProgress("" + (int) ((total * 100) / length));
                os.write(data, 0, count);
            }
            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
            // The failure is classified by the exception's class name: FileNotFoundException,
            // which is typical for a missing HTTP resource or an unwritable target path, gets the
            // "invalid resource" text, and every other exception gets the generic download-failed
            // text.
            info = e.getClass().toString();
            if (info.contains("FileNotFound")) {
                info = "无效下载资源";
            } else {
                info = "下载失败";
            }
            e.printStackTrace();
        } finally {
            try {
                // Closes both streams again on every path, so they are not left open when the loop
                // throws partway through.
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 设置进度条
     */
    @Override
    protected void onProgressUpdate(String... values) {
        if (isNeedProgress) {
            // Runs on the UI thread with the percentage string published by doInBackground.
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * 文件解析
     */
    @Override
    protected void onPostExecute(String info) {
        // On success the outcome depends on unzipStorage: with no unzip target, what 0 is sent
        // right away; otherwise the unzip task sends the final message instead.
        if (info.equals("succ")) {
            if (TextUtils.isEmpty(unzipStorage)) {
                handler.sendEmptyMessage(0);
                if (isNeedProgress) {
                    mProgressDialog.dismiss();
                }
            } else {
                if (isNeedProgress) {
                    mProgressDialog.dismiss();
                }
                // The download's progress dialog is dismissed first because Async_unzipping shows
                // its own dialog.
                new Async_unzipping(mActivity, fileStorage, unzipStorage, handler).execute("");
            }
        } else {
            // Failure is reported as what 1, with the failure text from doInBackground in obj.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            handler.sendMessage(msg);
            if (isNeedProgress) {
                mProgressDialog.dismiss();
            }
        }
    }
}
