/*
 * Shows the learner's score screen. onCreate builds a ScoreView, registers its images and starts
 * loading the star sound. The view is started and shown only when the sound loader posts message 1
 * to the handler, which calls startScoreTable. The star count read from shared data is kept in
 * stars, and ScoreView reads it back while it lays out the screen.
 */
package cn.lanbedor.swkdtv.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import java.util.HashMap;

public class ScoreActivity extends GameActivity {
    private AudioMediaPlayer audioMediaPlayer;
    //变黄的星星的数量
    public int stars;
    /**
     * Builds the launch intent; classId goes under "lesson" and unitId under "unit", so callers
     * pass the unit first.
     */
    public static Intent newIntent(Context context,int unitId,int classId) {
        Intent i = new Intent(context, ScoreActivity.class);
        i.putExtra("lesson", classId);
        i.putExtra("unit", unitId);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioMediaPlayer = new AudioMediaPlayer();

        gameView = new ScoreView(this);
        gameView.setAudioMediaPlayer(audioMediaPlayer);
        loadCommonRes(gameView);
        loadSoundRes();
        // ScoreView reads this through getStars for both the number of stars and the accuracy
        // percentage. The default 0 means no stars and 0%.
        stars = SharedDataUtil.getIntValue(this,PackData.KEY_SCORE_START,0);
    }

    void loadCommonRes(SpriteView view) {
        //加载动画和普通图片
        HashMap<String, Integer> gResources = new HashMap<String, Integer>();
        // The frame map from course_u.json and the drawable registered under the same key
        // "course_u" are loaded together as one clip set; "scorebg" is the name ScoreView uses for
        // its background sprite.
        HashMap<String, ClipEntity> mPng_info = new TextureFrameJsonParser(this)
                .parseClipFrame2("course_u.json");
        gResources.clear();
        gResources.put("course_u", R.drawable.course_u);
        view.loadClipSetImage(gResources, mPng_info, "course_u");

        gResources = new HashMap<String, Integer>();
        gResources.put("scorebg", R.drawable.scorebg1);
        view.loadSingleImagesFromIds(gResources, true, false);
    }

    //加载声音
    void loadSoundRes() {
        HashMap<String, String> gSound = new HashMap<String, String>();
        //播放场景音效
        Handler soundLoad_handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:     //star.mp3 loaded
                        startScoreTable();
                        break;
                }
            }
        };
        gSound.put("star.mp3", "star.mp3");
        audioMediaPlayer.loadSoundListFromStorage(this, gSound,
                "asset", soundLoad_handler);
    }
    public void startScoreTable(){
        // Splits the running lesson total into a unit of ten lessons and a lesson within it, 1 to
        // 10: a total of 23 gives u = 22/10+1 = 3 and c = 23-20 = 3, and 20 gives u = 2, c = 10.
        int u=(PackData.learnTotalClass-1)/10+1;
        int c = PackData.learnTotalClass-(u-1)*10;
        ((ScoreView)gameView).start(u,c);
        setContentView(gameView);
        gameView.requestFocus();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public int getStars() {
        return stars;
    }
}
