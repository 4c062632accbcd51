/*
 * Plays one looping background track through a MediaPlayer and short effects preloaded into a
 * SoundPool that allows three streams at once. Effects come from assets, a storage directory or
 * resource ids, and each is stored in soundIds under a name the caller picks. playSound and
 * getSoundID look effects up by that name. The list loaders install a load-complete listener that
 * counts finished loads in loadCount and sends message 1 to a Handler once the count reaches the
 * number of stored ids. releaseSound clears the name map and releases the pool.
 */
package cn.lanbedor.swkdtv.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class AudioMediaPlayer {

    /**
     * Built once in the constructor and used by every load and play method; releaseSound releases
     * it and nothing in this class builds a new one.
     */
    private SoundPool mSoundPool;

    public MediaPlayer bgPlayer=null;
    /**
     * Maps a name to the positive sample id returned by SoundPool.load; a load that returns zero
     * or less adds no entry, so playSound with that name does nothing.
     */
    public HashMap<String,Integer> soundIds=new HashMap<>();
    /**
     * Counts load-complete callbacks; both list loaders compare it with soundIds.size() to decide
     * when loading has finished.
     */
    int loadCount=0;
    public AudioMediaPlayer(){
        // SDK版本大于等于21（Android 5.0）时
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(3);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        }else{
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述音频流的常量
             * 第三个参数：int srcQuality：采样率转换质量,当前无效果,用0作为默认值
             */
            mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * resId is a raw resource id, and ids of zero or below are ignored. An existing
     * player is resumed rather than rebuilt, so a later call with another id keeps the first
     * track.
     */
    public void playBgm(Context context, int resId){
        if(resId<=0){
            return;
        }
        if(bgPlayer!=null){
            bgPlayer.start();
            return;
        }
        new Thread(){
            @Override
            public void run() {
                bgPlayer=new MediaPlayer();
                Uri uri=Uri.parse("android.resource://"+context.getPackageName()+"/"+resId);

                try {
                    bgPlayer.setDataSource(context,uri);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Preparation is asynchronous; the prepared listener turns on looping and starts
                // playback, so the track starts after preparation ends and not on this line.
                bgPlayer.prepareAsync();
                bgPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.setLooping(true);
                        player.start();
                        bgPlayer=player;
                    }
                });
            }
        }.run();
    }

    public void pauseBgm(){
       if(bgPlayer!=null && bgPlayer.isPlaying()){
           bgPlayer.pause();
       }
    }

    /**
     * A playing player is stopped; a playing or paused one is then released and bgPlayer cleared.
     */
    public void stopBgm(){
        if(bgPlayer!=null){
          if(bgPlayer.isPlaying()) bgPlayer.stop();
          bgPlayer.release();
          bgPlayer=null;
        }
    }

    /**
     * Stores the sample under fileName itself. A base path containing "asset" selects the asset
     * branch, which opens fileName through AssetManager and ignores the rest of fileBasePath. Any
     * other path is joined with a slash, so "/sdcard/snd" and "a.ogg" give "/sdcard/snd/a.ogg".
     * The caller's listener is set after load has been called.
     */
    public void loadPlaySoundFromStorage(Context context, String fileName, String fileBasePath, SoundPool.OnLoadCompleteListener loadCompleteListener) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        try {
            int soundID =0;
            if(fileBasePath.contains("asset")){
                AssetFileDescriptor fileDescriptor = context.getAssets().openFd(fileName);
                soundID = mSoundPool.load(fileDescriptor, 1);
                fileDescriptor.close();
                if(soundID>0){
                    soundIds.put(fileName,soundID);
                }

            }else{
                soundID = mSoundPool.load(fileBasePath+"/"+fileName, 1);
                if(soundID>0){
                    soundIds.put(fileName,soundID);
                }
            }
            if(fileBasePath.contains("asset")){
                Log.d("LoadInfo", "Asset Sound  " + soundID);
            }else{
                Log.d("LoadInfo", "Storage Sound  " + soundID);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mSoundPool.setOnLoadCompleteListener(loadCompleteListener);
    }

    /**
     * Stores each sample under its map key rather than its file name and uses the same
     * asset-or-path rule as loadPlaySoundFromStorage. An IOException on one file is printed and
     * the loop goes on to the next file.
     */
    public  void loadSoundListFromStorage(Context context, HashMap<String, String> soundFiles, String fileBasePath, final Handler finishCallback){
        // Installed before any load starts so that no completion arrives before the counter is in
        // place.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadCount++;
                if(loadCount>= soundIds.size()){
                    finishCallback.sendEmptyMessage(1);

                }
            }
        });
        // With a null or empty map nothing is loaded, so the listener never fires and no message
        // is sent.
        if(soundFiles!=null && soundFiles.size()>0) {
            for (String key : soundFiles.keySet()) {
                String fileName = soundFiles.get(key);
                try {
                    int soundID =0;
                    if(fileBasePath.contains("asset")){
                        AssetFileDescriptor fileDescriptor = context.getAssets().openFd(fileName);
                        soundID = mSoundPool.load(fileDescriptor, 1);
                        fileDescriptor.close();
                        if(soundID>0){
                            soundIds.put(key,soundID);
                        }

                    }else{
                        soundID = mSoundPool.load(fileBasePath+"/"+fileName, 1);
                        if(soundID>0){
                            soundIds.put(key,soundID);
                        }
                    }
                    if(fileBasePath.contains("asset")){
                        Log.d("LoadInfo", "Asset Sound  " + key);
                    }else{
                        Log.d("LoadInfo", "Storage Sound  " + key);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    //加载声音资源
    public void loadSoundListFromIds(Context context, HashMap<String, Integer> soundFiles,
                                             final Handler finishCallback){
        // Same counting listener as loadSoundListFromStorage, here for raw resource ids loaded
        // through the context.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadCount++;
                if(loadCount>=soundIds.size()){
                    finishCallback.sendEmptyMessage(1);
                }
            }
        });

        if(soundFiles!=null && soundFiles.size()>0){
            for (String key : soundFiles.keySet()) {
                // Unboxing a null value from the map would throw NullPointerException.
                int resId = soundFiles.get(key);
                int soundID = mSoundPool.load(context, resId, 1);
                if(soundID>0){
                    soundIds.put(key,soundID);
                }
            }
        }

    }

    /**
     * Names with no stored id are ignored; otherwise the sound plays once at full volume on both
     * channels, priority 1, with no loop and at normal rate.
     */
    public void playSound(String key){
        Integer soundID = soundIds.get(key);
        if(soundID==null){
            return;
        }
        mSoundPool.play(soundID, 1, 1, 1, 0, 1);
    }
    /**
     * The same volume is used for the left and right channels; SoundPool takes values from 0.0 to
     * 1.0.
     */
    public void playSound(String key,float volume){
        Integer soundID = soundIds.get(key);
        if(soundID==null){
            return;
        }
        mSoundPool.play(soundID, volume, volume, 1, 0, 1);
    }

    /**
     * @param soundID
     * @return stream
     */
    public int playSound(Integer soundID){
        // Takes a sample id, for example one from getSoundID, and returns the stream id from
        // SoundPool.play, which stopSound needs; a null id gives -1.
        if(soundID==null){
            return -1;
        }
        return  mSoundPool.play(soundID, 1, 1, 1, 0, 1);
    }

    /**
     * streamId is returned by playSound(Integer), not a sound name. -1 means no stream.
     */
    public void stopSound(Integer streamId){
        if(streamId==null){
            return;
        }
        if(streamId==-1){
            return;
        }
        mSoundPool.stop(streamId);
    }

    public void  releaseSound(){
        if(soundIds!=null){
            soundIds.clear();
        }
        if(mSoundPool!=null){
            mSoundPool.release();
        }
    }

    /**
     * Returns -1 for a null or unknown key, otherwise the stored sample id, which
     * playSound(Integer) accepts.
     */
    public int getSoundID(String key){
        if(key==null){
            return -1;
        }
        Integer x = soundIds.get(key);
        if(x==null){
            return -1;
        }
        return x.intValue();
    }
}
