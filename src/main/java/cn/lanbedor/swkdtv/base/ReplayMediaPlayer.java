/*
 * Wraps one Android MediaPlayer together with a string key (a file path, an asset name, or "resid"
 * plus a raw resource id) that records which audio is loaded, so the same sound can be replayed
 * without rebuilding the player. Each constructor loads a source, prepares synchronously and can
 * start playback, reporting failures as toasts posted to the UI thread. The static playEffect
 * helpers take the caller's previous player, restart it when its key matches the request, and
 * otherwise release it and return a new one. The caller must keep the returned reference for the
 * next call.
 */
package cn.lanbedor.swkdtv.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/***
 * @desc 用来格括当前MediaPlayer的关键字，用来重复播放同一个音频。
 */
public class ReplayMediaPlayer {
    /**
     * Can be null: the file constructor returns before creating it when the file is missing, and
     * stop(true) clears it. Every instance method except setOnCompletionListener checks for null
     * first.
     */
    private MediaPlayer mPlayer;
    // 当前的播放文件路径。
    // 注意:只要每次播放的时候进行设置。
    private String filepath;
    public static String TAG = "RMediaPlayer";

    /**
     * Leaves the player idle with a null key, so the playEffect helpers never treat it as a match.
     * It needs a data source and a prepare through getPlayer() before it can play.
     */
    public ReplayMediaPlayer() {
        mPlayer = new MediaPlayer();
    }

    public ReplayMediaPlayer(Context context, int resid, String mediaFilePath, boolean autoplay) {
        filepath = mediaFilePath;
        mPlayer = new MediaPlayer();
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resid);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A failed setDataSource is only printed. The prepare below then throws
            // IllegalStateException, and that is what shows the toast.
            mPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepare() is synchronous and blocks the calling thread until the audio can play.
            mPlayer.prepare();
            if(autoplay) {
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            // The toast helper casts context to Activity, so every constructor needs an Activity
            // context to report a failure.
            showToastOnThread(context, "prepare IllegalStateException " + filepath);
        } catch (IOException e) {
            showToastOnThread(context, "prepare IOException! " + filepath);
        }
    }

    /**
     * Loads a local file by descriptor. A missing file shows a toast and returns with mPlayer
     * still null, which is why callers test getPlayer() before using the result.
     */
    public ReplayMediaPlayer(Context context, String mediaFilePath, boolean autoPlay) {
        filepath = mediaFilePath;
        File file = new File(mediaFilePath);
        if (!file.exists()) {
            showToastOnThread(context, "file not exists:" + mediaFilePath);
            return;
        }
        mPlayer = new MediaPlayer();
        // setDataSource keeps its own copy of the descriptor, so the stream is closed right after.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            mPlayer.setDataSource(fileInputStream.getFD());
            // Runs only when setDataSource succeeded, because it sits in the same try block.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e) {
            showToastOnThread(context, "setDataSource IllegalArgumentException " + mediaFilePath);
        } catch (SecurityException e) {
            showToastOnThread(context, "setDataSource SecurityException " + mediaFilePath);
        } catch (IllegalStateException e) {
            showToastOnThread(context, "setDataSource IllegalStateException " + mediaFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mPlayer.prepare();
            if(autoPlay) {
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            showToastOnThread(context, "prepare IllegalStateException " + mediaFilePath);
        } catch (IOException e) {
            showToastOnThread(context, "prepare IOException! " + mediaFilePath);
        }
    }

    /**
     * Loads a region of an asset file; tag becomes the key. An IOException from setDataSource
     * propagates to the caller, while prepare failures only show a toast.
     */
    public ReplayMediaPlayer(Context context, String tag, AssetFileDescriptor afd, boolean autoPlay)
            throws IOException {
        filepath = tag;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        try {
            mPlayer.prepare();
            if (autoPlay) {
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            showToastOnThread(context, "prepare IllegalStateException " + tag);
        } catch (IOException e) {
            showToastOnThread(context, "prepare IOException! " + tag);
        }
    }

    /**
     * Swaps in a new file without preparing it. MediaPlayer accepts setDataSource only in the idle
     * state, so a used player needs reset() first, or IllegalStateException escapes uncaught. A
     * missing file is silently ignored.
     */
    public void setMediaFilePath(Context context, String filePath) {
        if(mPlayer == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Uri mediaPath = Uri.fromFile(file);
        try {
            mPlayer.setDataSource(context, mediaPath);
            // The path is recorded only when the player took the file. A missing file or a failed
            // setDataSource leaves the old path in place.
            this.filepath = filePath;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is recorded only after setDataSource returns, so an IOException keeps the previous
     * key. Like setMediaFilePath, this does not prepare the player.
     */
    public void setAssetDataSource(String tag, AssetFileDescriptor afd)
            throws IOException {
        if(mPlayer == null) {
            return;
        }
        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        this.filepath = tag;
    }

    /**
     * Has no null check, so a player cleared by stop(true) or a missing file throws
     * NullPointerException here. The static helpers check getPlayer() first.
     */
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener onCompletionListener) {
        mPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Duration in milliseconds as reported by MediaPlayer, widened to long; 0 when there is no
     * player.
     */
    public long getDuration(){
        if(mPlayer != null){
            return mPlayer.getDuration();
        }
        return 0;
    }

    public void seekTo(int msec) {
        if(mPlayer == null) {
            return;
        }
        mPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        if(mPlayer == null) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    /**
     * Releases the native player but keeps the field set; stop(true) is the variant that also
     * nulls it.
     */
    public void release() {
        if(mPlayer == null) {
            return;
        }
        mPlayer.release();
    }

    public void start() {
        if(mPlayer == null) {
            return;
        }
        mPlayer.start();
    }

    public void pause() {
        if(mPlayer == null) {
            return;
        }
        mPlayer.pause();
    }

    public void setLooping(boolean looping) {
        if(mPlayer == null) {
            return;
        }
        mPlayer.setLooping(looping);
    }

    public void reset() {
        if(mPlayer == null) {
            return;
        }
        mPlayer.reset();
    }

    /**
     * With reset true the player is stopped, released and dropped, and every guarded method
     * becomes a no-op afterwards. With false it is paused and rewound to 0 but stays prepared, so
     * start() plays it again from the beginning.
     */
    public void stop(boolean reset) {
        if(mPlayer == null) {
            return;
        }
        if(reset) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        } else {
            mPlayer.pause();
            mPlayer.seekTo(0);
        }
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Replaces the player without releasing the previous one; the caller keeps ownership of both.
     */
    public void setPlayer(MediaPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    // 下面是一些静态工具方法.

    //播放一个唯一的音效。
    public static void playUniqueEffectFromPath(Context context, final String filepath, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Checks the file first so a missing file returns quietly instead of reaching the
        // constructor's toast. The new wrapper is not kept, so the listener is the only hook left
        // to release the player.
        File fp = new File(filepath);
        if(!fp.exists()) {
            return;
        }
        ReplayMediaPlayer replayMediaPlayer = new ReplayMediaPlayer(context,filepath,true);
        if(replayMediaPlayer != null && replayMediaPlayer.getPlayer() != null){
            replayMediaPlayer.setOnCompletionListener(onCompletionListener);
        }
    }

    public static void playUniqueEffectFromID(Context context, final int resid, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Key for a raw resource, e.g. resid 42 gives "resid42"; the other ID helpers build the
        // same format, so their keys can match.
        String effect_tag = "resid" + resid;
        ReplayMediaPlayer replayMediaPlayer = new ReplayMediaPlayer(context, resid, effect_tag,true);
        if(replayMediaPlayer != null && replayMediaPlayer.getPlayer() != null) {
            replayMediaPlayer.setOnCompletionListener(onCompletionListener);
        }
    }


    /**
     * Same as the overload above, but releases the player itself when playback completes.
     */
    public static void playUniqueEffectFromID(Context context, final int resid) {
        String effect_tag = "resid" + resid;
        ReplayMediaPlayer replayMediaPlayer = new ReplayMediaPlayer(context, resid, effect_tag,true);
        if(replayMediaPlayer != null && replayMediaPlayer.getPlayer() != null) {
            replayMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    /**
     * runOnUiThread runs the toast at once on the UI thread or posts it there from any other
     * thread; a non-Activity context throws ClassCastException at the cast.
     */
    public static void showToastOnThread(final Context context, final String showText) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, showText, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a prepared but paused effect for later start() calls; failures leave a wrapper whose
     * player did not prepare.
     */
    public static ReplayMediaPlayer createEffectFromID(final Context context, final ReplayMediaPlayer effectReplayMediaPlayer, final int resid) {
        String effect_tag = "resid" + resid;
        ReplayMediaPlayer replayMediaPlayer = new ReplayMediaPlayer(context, resid, effect_tag,false);
        return replayMediaPlayer;
    }

    /**
     * Returns null for a missing file, so no toast is shown; otherwise a prepared, paused player.
     */
    public static ReplayMediaPlayer createEffectFromPath(final Context context, final ReplayMediaPlayer effectReplayMediaPlayer, final String filepath) {
        File fp = new File(filepath);
        if(!fp.exists()) {
            return null;
        }
        return new ReplayMediaPlayer(context,filepath,false);
    }


    public static ReplayMediaPlayer createEffectFromAsset(final Context context, final ReplayMediaPlayer effectReplayMediaPlayer, final String tag) {
        ReplayMediaPlayer replayMediaPlayer = null;
        // try-with-resources closes the asset descriptor once the constructor returns. An
        // IOException from openFd or setDataSource yields null.
        try (AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(tag)) {
            replayMediaPlayer = new ReplayMediaPlayer(context,tag,assetFileDescriptor,false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return replayMediaPlayer;
    }


    /**
     * 传入的播放器标签相同时从头重播并返回它，否则释放它并返回新的播放器。
     */
    public static ReplayMediaPlayer playEffectFromID(final Context context, final ReplayMediaPlayer effectReplayMediaPlayer, final int resid) {
        String effect_tag = "resid" + resid;
        // Trace: a playing player with key "resid42" asked for 42 is paused, rewound and
        // restarted. A playing player with another key is paused, rewound, then released. An idle
        // player with the matching key is started without a seek, so a paused one resumes where it
        // stopped, and one that finished playback starts over.
        if(effectReplayMediaPlayer != null && effectReplayMediaPlayer.getPlayer() != null) {
            if(effectReplayMediaPlayer.isPlaying()) {
                effectReplayMediaPlayer.pause();
                effectReplayMediaPlayer.seekTo(0);
                if(effectReplayMediaPlayer.getFilepath()!=null && effectReplayMediaPlayer.getFilepath().equals(effect_tag)) {
                    effectReplayMediaPlayer.start();
                    return effectReplayMediaPlayer;
                }
            } else {
                if (effectReplayMediaPlayer.getFilepath() != null && effectReplayMediaPlayer.getFilepath().equals(effect_tag)) {
                    effectReplayMediaPlayer.start();
                    return effectReplayMediaPlayer;
                }
            }
            // Reached only when the key differs or is null; the old player is released here and
            // must not be used again by the caller.
            effectReplayMediaPlayer.release();
        }
        // Always returns a new, auto-started player on this path, even if prepare failed inside
        // the constructor.
        ReplayMediaPlayer replayMediaPlayer = new ReplayMediaPlayer(context, resid, effect_tag,true);
        return replayMediaPlayer;
    }

    /**
     * 重播音频效果
     * @param context
     * @param effectReplayMediaPlayer
     * @param filepath
     */
    public static ReplayMediaPlayer playEffectFromPath(final Context context, final ReplayMediaPlayer effectReplayMediaPlayer, final String filepath) {
        // Same replay rules as playEffectFromID, with the file path itself as the key.
        if(effectReplayMediaPlayer != null && effectReplayMediaPlayer.getPlayer() != null) {
            if(effectReplayMediaPlayer.isPlaying()) {
                effectReplayMediaPlayer.pause();
                effectReplayMediaPlayer.seekTo(0);
                if(effectReplayMediaPlayer.getFilepath()!=null && effectReplayMediaPlayer.getFilepath().equals(filepath)) {
                    effectReplayMediaPlayer.start();
                    return effectReplayMediaPlayer;
                }
            } else {
                if(effectReplayMediaPlayer.getFilepath()!=null && effectReplayMediaPlayer.getFilepath().equals(filepath)) {
                    effectReplayMediaPlayer.start();
                    return effectReplayMediaPlayer;
                }
            }
            effectReplayMediaPlayer.release();
        }
        // The old player is already released by this point, so a missing file leaves the caller
        // with null and no player at all.
        File fp = new File(filepath);
        if(!fp.exists()) {
            return null;
        }
        ReplayMediaPlayer replayMediaPlayer = new ReplayMediaPlayer(context,filepath,true);
        return replayMediaPlayer;

    }


    /**
     * 重播音频效果
     * @param context
     * @param effectReplayMediaPlayer
     * @param tag
     */
    public static ReplayMediaPlayer playEffectFromAsset(final Context context, final ReplayMediaPlayer effectReplayMediaPlayer, final String tag) {
        // Same replay rules again, keyed by the asset name.
        if(effectReplayMediaPlayer != null && effectReplayMediaPlayer.getPlayer() != null) {
            if(effectReplayMediaPlayer.isPlaying()) {
                effectReplayMediaPlayer.pause();
                effectReplayMediaPlayer.seekTo(0);
                if(effectReplayMediaPlayer.getFilepath()!=null && effectReplayMediaPlayer.getFilepath().equals(tag)) {
                    effectReplayMediaPlayer.start();
                    return effectReplayMediaPlayer;
                }
            } else {
                if(effectReplayMediaPlayer.getFilepath()!=null && effectReplayMediaPlayer.getFilepath().equals(tag)) {
                    effectReplayMediaPlayer.start();
                    return effectReplayMediaPlayer;
                }
            }
            effectReplayMediaPlayer.release();
        }
        ReplayMediaPlayer replayMediaPlayer = null;
        // Returns null when the asset cannot be opened or loaded; any previous non-matching player
        // has already been released.
        try (AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(tag)) {
            replayMediaPlayer = new ReplayMediaPlayer(context,tag,assetFileDescriptor, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return replayMediaPlayer;
    }
}
