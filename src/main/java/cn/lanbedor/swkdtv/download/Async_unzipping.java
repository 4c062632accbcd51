/*
 * Extracts a downloaded archive into a target directory on a background thread while a modal
 * "parsing" dialog is shown. It then reports to the given Handler using the same protocol as
 * Async_download: what 0 for success, and what 1 with the message text in obj for failure.
 * Async_download starts it after a download succeeds, but it can also be executed directly with an
 * existing archive path.
 */
package cn.lanbedor.swkdtv.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class Async_unzipping extends AsyncTask<String, String, String> {

    private Activity mActivity;
    /**
     * Path of the archive to extract; the file is deleted once extraction ends.
     */
    private String zipStorage;
    private String unzipStorage;
    private ProgressDialog mProgressDialog;
    private Handler handler;

    public Async_unzipping(Activity activity, String zipStored, String unzipStored, Handler handler) {
        mActivity = activity;
        zipStorage = zipStored;
        unzipStorage = unzipStored;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is always shown here, so onPostExecute can dismiss it without a null check.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("文件解析中...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String info = "succ";
        File file = new File(zipStorage);
        // When the archive does not exist, nothing is extracted and info stays "succ".
        if (file.exists()) {
            try {
                // ZipException and IOException both map to the same failure text; any other
                // exception is not caught here.
                ZipUtil.upZipFile(file, unzipStorage);
            } catch (ZipException e) {
                e.printStackTrace();
                info = "文件解析失败";
            } catch (IOException e) {
                e.printStackTrace();
                info = "文件解析失败";
            }
        }
        // Runs whether extraction succeeded or failed, so the archive never remains afterwards.
        file.delete();
        return info;
    }

    /**
     * 取消进度条
     */
    @Override
    protected void onPostExecute(String info) {
        // The result string decides the Handler message: exactly "succ" sends what 0, and anything
        // else sends what 1 with the text in obj.
        if (info.equals("succ")) {
            handler.sendEmptyMessage(0);
            mProgressDialog.dismiss();
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            handler.sendMessage(msg);
            mProgressDialog.dismiss();
        }
    }
}
