/*
 * Runs the app's main screen. onCreate shows an animated loading view, then loads the main-screen
 * images and clip sheets on a background task and swaps in the game view once they are ready. The
 * loadingFinish flag records that swap, so onResume only asks the view to switch mode after it has
 * happened. User data from shared storage is pushed into the view after loading and on every
 * resume. Purchase info is requested at launch, and again on resume when PackData.checkIsNewDay
 * reports true. Back must be pressed twice within two seconds to finish; that sets isExit, which
 * makes onDestroy also kill the process.
 */
package cn.lanbedor.swkdtv.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.LoadingView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.AnimEntity;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.bean.User;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.util.ServerDataInterfaceUtil;
import cn.lanbedor.swkdtv.util.SharedDataUtil;
import cn.lanbedor.swkdtv.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends GameActivity {
    String TAG = MainActivity.class.getSimpleName();
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return intent;
    }

    private ProgressDialog mCloseDialog;
    private AudioMediaPlayer audioMediaPlayer;
    private String session;
    private LoadingView loadingView;
    private ArrayList<Integer> soundIds;
    private ArrayList<AnimEntity> animEntities;
    private int bgmId = 0;
    /**
     * Set once the exit path starts. It turns later back presses into no-ops and makes onDestroy
     * kill the process.
     */
    private boolean isExit = false;
    /**
     * Stays false until onPostExecute has started and shown the game view, so onResume never calls
     * switchMode on a view that is still loading.
     */
    private boolean loadingFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the loading view and the order check, so PackData and StorageUtil are handed
        // this context first.
        initData();
        isExit = false;
        loadingFinish = false;
        loadingView = new LoadingView(this);
        loadingView.start();
        setContentView(loadingView);

        // Passing true requests purchase info regardless of the stored check time, so every launch
        // with a session sends the request.
        checkOrderInfo(true);

        // The view is built here but shown only in onPostExecute; the background task fills it
        // with images in the meantime.
        gameView = new MainView(this);
        new LoadingAsyncTask().execute();
    }

    private void initData() {
        new PackData(this);
        new StorageUtil();
        StorageUtil.init(this);
    }

    class LoadingAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {

            // The map is not cleared between the first three loads. The second call therefore
            // receives main_bg and xiaomiyysd_02, and the third receives all three keys, each call
            // with its own flags.
            HashMap<String, Integer> imgIds = new HashMap<>();
            imgIds.put("main_bg", R.drawable.main_bg);
            gameView.loadSingleImagesFromIds(imgIds, true, false);

            imgIds.put("xiaomiyysd_02", R.drawable.xiaomiyysd_02);
            gameView.loadSingleImagesFromIds(imgIds, false, false);

            imgIds.put("black", R.drawable.black);
            gameView.loadSingleImagesFromIds(imgIds, true, false);

            TextureFrameJsonParser parser = new TextureFrameJsonParser(MainActivity.this);

            HashMap<String, ClipEntity> hashMap = parser.parseClipFrame2("main_u.json");
            // Cleared so that this clip-set load receives only the main_u sheet image.
            imgIds.clear();
            imgIds.put("main_u", R.drawable.main_u);
            gameView.loadClipSetImage(imgIds, hashMap, "main_u");

            hashMap = parser.parseClipFrame2("main_u2.json");
            imgIds.clear();
            imgIds.put("main_u2", R.drawable.main_u2);
            gameView.loadClipSetImage(imgIds, hashMap, "main_u2");

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onDestroy nulls gameView, so a task that finishes after the activity is destroyed
            // stops here.
            if (gameView == null) return;
            gameView.start();
            updateUserData();
            setContentView(gameView);
            gameView.invalidate();
            gameView.requestFocus();
            loadingFinish = true;
        }

    }

    /**
     * An empty session clears the login data through PackData.logoutData and leaves the view
     * untouched. With a session and a stored user, the session is cached in the field, and the
     * user and create ID go to the main view. The local session variable shadows the field, hence
     * the explicit this.
     */
    private void updateUserData() {
        String session = SharedDataUtil.getSession(this);
        if (TextUtils.isEmpty(session)) {
            PackData.logoutData(this);
            return;
        }

        User user = SharedDataUtil.getLoginUser(this);
        if (user == null) return;
        String createId = SharedDataUtil.getCreateID(this);
        this.session = session;

        if (gameView != null) {
            ((MainView) gameView).updateUserData(user, createId);
        }


    }

    /**
     * Time of the first press in the current back-press pair, or 0 when none is pending.
     */
    long backTime = 0;

    @Override
    public void onBackPressed() {
        if (isExit) {
            return;
        }
        // Example: a first press at t=10000 stores 10000 and shows a toast. A press at 11500 gives
        // temp 1500 and exits. A press at 13000 instead gives 3000, restarts the window at 13000
        // and shows the toast again.
        if (backTime <= 0) {
            backTime = System.currentTimeMillis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "再次返回 退出应用", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            long temp = System.currentTimeMillis() - backTime;
            Log.i(TAG, "finish time :" + temp);
            if (temp > 2000) {
                backTime = System.currentTimeMillis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "再次返回 退出应用", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (temp <= 2000) {
                backTime = 0;
                isExit = true;
                exitApp();
            }
        }

    }

    private void exitApp() {
        isExit = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserData();
        // Passing false requests purchase info only when the stored check time belongs to an
        // earlier day.
        checkOrderInfo(false);

        if (gameView != null && loadingFinish) {
            ((MainView) gameView).switchMode();
            gameView.invalidate();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameView != null) {
            gameView.releaseMediaPlayer();
            gameView.destroy();
            gameView = null;
        }
        // Only an exit through the double back press kills the process; any other destroy leaves
        // it running.
        if (isExit) {
            Thread kill = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            kill.run();
        }
    }


    /**
     * Without a session nothing is sent. Otherwise get601BuyInfo runs with a null callback when
     * isChechk is true or the last stored check time is from an earlier day.
     */
    private void checkOrderInfo(boolean isChechk) {
        String session = SharedDataUtil.getSession(this);
        if (TextUtils.isEmpty(session)) {
            return;
        }
        String lastChechkTime = SharedDataUtil.getTVBuyInfoCheckTime(this);
        if (PackData.checkIsNewDay(this, lastChechkTime) || isChechk) {
            ServerDataInterfaceUtil.get601BuyInfo(session, this, null);
        }
    }
}
