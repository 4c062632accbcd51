/*
 * Plays short sound effects through one SoundPool and background music through one looping
 * MediaPlayer. The load methods read files from assets, storage or raw resources and store each
 * positive sample id in soundIds under a string key. The key-based playSound overloads and
 * getSoundID then look sounds up by that key. The list loaders install a load-complete listener
 * that counts finished loads in loadCount and posts message 1 to the caller's Handler once the
 * count reaches the size of soundIds. Only the constructor creates the pool, so nothing here
 * rebuilds it after releaseSound.
 */
package cn.lanbedor.swkdtv.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/***
 * @attr
 * SoundPool mSoundPool;
 * @func
 * 使用 loadPlaySoundFromStorage / loadSoundListFromStorage 加载存储中的文件
 * 使用 loadSoundListFromIds 加载raw中的文件
 * 使用 playSound 播放音效
 * 使用 playBgm 播放音乐
 * 使用 releaseSound 释放所有资源
 */
public class SoundMediaPlayer {
    /**
     * Shared by every load and play method; it allows at most three streams at once.
     */
    private SoundPool mSoundPool;
    public MediaPlayer bgPlayer=null;
    /**
     * Maps a caller-chosen key, or a file name for loadPlaySoundFromStorage, to the SoundPool
     * sample id returned by load.
     */
    public HashMap<String,Integer> soundIds=new HashMap<>();
    /**
     * Counts load completions across all list-load calls on this instance; the completion
     * listeners compare it with the current size of soundIds.
     */
    int loadCount=0;
    public SoundMediaPlayer(){
        int maxnum=3;
        // SoundPool.Builder and AudioAttributes exist only from API 21, so older devices use the
        // legacy constructor with the same stream count and music stream.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(maxnum);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述音频流的常量
             * 第三个参数：int srcQuality：采样率转换器的质量。目前没有效果。使用0作为默认值。
             */
            mSoundPool = new SoundPool(maxnum, AudioManager.STREAM_MUSIC, 0);
        }
    }
    /***
     * 播放背景音乐
     * 如果已有播放器则继续播放，否则创建播放器、设置资源并循环播放
     * @param context
     * @param soundId
     */
    public void playBgm(Context context,int soundId){
        // Ids of zero or below are ignored, so nothing is created or resumed.
        if(soundId>0){
            // An existing player, for example one paused by pauseBgm, is resumed without being set
            // up again.
            if(bgPlayer!=null){
                bgPlayer.start();
            }else {
                new Thread(){
                    @Override
                    public void run() {
                        bgPlayer = new MediaPlayer();
                        Uri u = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                        try{
                            bgPlayer.setDataSource(context,u);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                        // Preparation is asynchronous; playback starts only in onPrepared, where
                        // looping is turned on so the music repeats until stopBgm.
                        bgPlayer.prepareAsync();
                        bgPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.setLooping(true);
                                mp.start();
                                bgPlayer=mp;
                            }
                        });
                    }
                }.run();
                }
        }
    }
    /***
     * 暂停
     */
    public void pauseBgm(){
        // Checking isPlaying keeps pause from being called on a player that is idle or already
        // paused.
        if(bgPlayer!=null&&bgPlayer.isPlaying()){
            bgPlayer.pause();
        }
    }
    /***
     * 停止并释放
     */
    public void stopBgm(){
        // A playing player is stopped; a playing or paused one is then released.
        if(bgPlayer!=null){
            if(bgPlayer.isPlaying()) bgPlayer.stop();
            bgPlayer.release();
            // Clearing the field makes the next playBgm build a new player instead of resuming a
            // released one.
            bgPlayer=null;
        }
    }
    /***
     * 加载外部存储文件
     * @params filePath/
     *              /fileName
     */
    public void loadPlaySoundFromStorage(Context context,String fileName,String filePath,SoundPool.OnLoadCompleteListener listener){
        // A null or empty name skips both the load and the listener change.
        if(!TextUtils.isEmpty(fileName)){//如果文件名不是空的
            try{
                // Any filePath containing "asset" makes fileName an asset path and ignores
                // filePath; otherwise they are joined, so "/sdcard/sfx" and "a.ogg" give
                // "/sdcard/sfx/a.ogg".
                if(filePath.contains("asset")){
                    AssetManager am = context.getAssets();
                    AssetFileDescriptor afd = am.openFd(fileName);
                    int soundid=mSoundPool.load(afd,1);
                    afd.close();
                    // load returns 0 on failure, so only successful loads are registered, under
                    // the file name.
                    if(soundid>0){
                        soundIds.put(fileName,soundid);
                    }
                }else {
                    int soundid = mSoundPool.load(filePath + '/' + fileName, 1);
                    if (soundid > 0) {
                        soundIds.put(fileName, soundid);
                    }
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            // Replaces whatever completion listener the pool had, including one set by the list
            // loaders.
            mSoundPool.setOnLoadCompleteListener(listener);
        }
    }

    /**
     * 加载外部存储
     * @param relativePath
     * @param path 存储中的路径
     */
    public void loadSoundListFromStorage(Context context, HashMap<String,String> relativePath, String path, Handler finishCallback){
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadCount++;
                // With three keys registered, the third completion raises loadCount to 3 and sends
                // message 1.
                if(loadCount>=soundIds.size()){
                    finishCallback.sendEmptyMessage(1);
                }
            }
        });
        // A null or empty map loads nothing, but the listener above has still replaced the
        // previous one.
        if(relativePath!=null&&relativePath.size()>0){
            Iterator<String> iter=relativePath.keySet().iterator();
            while (iter.hasNext()){
                String key=iter.next();
                // The map's keys become sound keys and its values are file names relative to path.
                String name=relativePath.get(key);
                try {
                    // Uses the same "asset" substring rule as loadPlaySoundFromStorage.
                    if(path.contains("asset")){
                        AssetManager am = context.getAssets();
                        AssetFileDescriptor afd = am.openFd(name);
                        int soundid=mSoundPool.load(afd,1);
                        afd.close();
                        if(soundid>0){
                            soundIds.put(key,soundid);
                        }
                    }else {
                        int soundid = mSoundPool.load(path + '/' + name, 1);
                        if(soundid>0){
                            soundIds.put(key,soundid);
                        }
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
    /***
     * 获取 resIDs的资源列表
     * @param context
     * @param resIds key为声音的key value为资源
     */
    public void loadSoundListFromIds(Context context, HashMap<String,Integer> resIds, Handler finishCallback){
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadCount++;
                if(loadCount>=soundIds.size()){
                    finishCallback.sendEmptyMessage(1);
                }
            }
        });
        if(resIds!=null&&resIds.size()>0){
            Iterator<String> iter=resIds.keySet().iterator();
            while (iter.hasNext()){
                String key=iter.next();
                int resId=resIds.get(key);
                // Loads the raw resource by its id at priority 1; a result of 0 means failure, so
                // that key is not stored.
                int soundnum=mSoundPool.load(context,resId , 1);
                if(soundnum>0){
                    soundIds.put(key,soundnum);
                }
            }

        }
    }
    /***
     * 播放
     * @param soundKey
     */
    public void playSound(String soundKey){
        // An unknown key returns silently without playing.
        Integer soundId=soundIds.get(soundKey);
        if(soundId==null){
            return;
        }
        // Full volume on both channels, priority 1, no loop and normal rate.
        mSoundPool.play(soundId,1,1,1,0,1);
    }
    /**
     * 播放，并且可以设置音量
     * @param soundKey
     * @param value
     */
    public void playSound(String soundKey,float value){
        Integer soundId=soundIds.get(soundKey);
        if(soundId==null){
            return;
        }
        // The same value is used for the left and right volume; SoundPool expects 0.0 to 1.0.
        mSoundPool.play(soundId,value,value,1,0,1);
    }
    /***
     * 播放SoundId
     * @param soundId
     * @return
     */
    public int playSound(Integer soundId){
        if(soundId==null){
            return -1;
        }
        // Returns the stream id from play, which stopSound needs, or 0 if play fails; a null id
        // gives -1.
        return mSoundPool.play(soundId,1,1,1,0,1);
    }
    /**
     * 停止
     * @param streamid
     */
    public void stopSound(Integer streamid){
        if(streamid!=null) {
            // Takes a stream id returned by play, not a sample id from soundIds.
            mSoundPool.stop(streamid);
        }
    }

    /**
     * 释放
     */
    public void releaseSound(){
        // Clearing the keys makes the key-based playSound do nothing and getSoundID return -1
        // after release.
        soundIds.clear();
        mSoundPool.release();
    }
    /**
     * 根据key获取游戏的soundid
     * @param key
     * @return
     */
    public int getSoundID(String key){
        // -1 marks both a null key and an unregistered key, since real sample ids are positive.
        if(key==null)
            return -1;
        Integer soundID=soundIds.get(key);
        if(soundID==null)
            return -1;
        else
            return soundID;
    }
}
