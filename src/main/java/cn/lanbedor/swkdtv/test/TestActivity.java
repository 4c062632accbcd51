/*
 * Runs a ten-question quiz for one unit and lesson, then a score screen. onCreate reads the unit
 * and lesson, shows a loading view, draws ten distinct (item, type) pairs into questions and loads
 * sounds on a background task. When the sound handler gets message 1, nextTest shows the first
 * question. Each nextTest call builds a fresh view for the pair at cur_question, loads its images,
 * destroys the previous gameView and advances cur_question; after the tenth question it shows
 * TestScoreView. audioMediaPlayer is shared by every view, and score is read back by the score
 * view.
 */
package cn.lanbedor.swkdtv.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.LoadingView;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.constant.PackData;

import java.util.HashMap;

/**
 * 测试
 */
public class TestActivity extends GameActivity {
    String TAG = TestActivity.class.getSimpleName();
    SpriteView loadingView;
    SpriteView pendingGameView;
    private AudioMediaPlayer audioMediaPlayer;

    private int lesson;//课号（1-10）。参数传进来
    private int unit; //单元号
    /**
     * Read from PackData.prepack in onCreate and passed to each quiz view's start.
     */
    private boolean prepack;// 单元本地资源还是预装

    /**
     * Puts only lesson and unit; onCreate stops setting up if either is missing or not positive.
     */
    public static Intent newIntent(Context packageContext, int unit, int lesson) {
        Intent intent = new Intent(packageContext, TestActivity.class);
        intent.putExtra("lesson", lesson);
        intent.putExtra("unit", unit);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lesson = getIntent().getIntExtra("lesson", -1);
        // A lesson or unit that is 0, negative or absent (default -1) returns before the loading
        // view, the questions or the sound task are created.
        if (lesson <= 0) {
            return;
        }
        unit = getIntent().getIntExtra("unit", -1);
        if (unit <= 0) {
            return;
        }
        // unit is 1-based, so unit 1 reads index 0; a unit past the array's length would throw
        // here.
        prepack = PackData.prepack[unit - 1];
        Log.i(TAG, "lesson=" + lesson + " , unit=" + unit);
        // While false, onBackPressed ignores Back; nextTest sets it once the first question is
        // shown.
        loadfinish = false;

        loadingView = new LoadingView(this);
        loadingView.start();
        setContentView(loadingView);

        //生成题目
        for (int i = 0; i < 10; i++) {
            // Seeding every slot with (-1, -1) lets the duplicate scan below check all ten slots,
            // filled or not, without matching an empty one, since drawn values are never below 1.
            Point p = new Point(-1, -1);
            questions[i] = p;
        }
        for (int i = 0; i < 10; i++) {
            int x = 1;
            int y = 1;
            boolean yes = false;
            while (yes == false) {
                // A double in [0, 10000) mod 5 lies in [0, 5); adding 1 and truncating gives 1..5.
                // y is drawn the same way in 1..3. With 15 possible pairs, ten distinct ones
                // always exist, so the retry loop ends.
                x = (int) (Math.random() * 10000 % 5 + 1);
                y = (int) (Math.random() * 10000 % 3 + 1);
                yes = true;
                for (int k = 0; k < 10; k++) {
                    if (questions[k].x == x && questions[k].y == y)
                        yes = false;
                }
            }
            questions[i].x = x;
            questions[i].y = y;
        }

        // cur_question is 1-based: question n lives at questions[n - 1].
        cur_question = 1;
        score = 0;
        audioMediaPlayer = new AudioMediaPlayer();
        new LoadingAsyncTask().execute();
    }

    class LoadingAsyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * The task is built on the main thread in onCreate, so this handler runs there and can
         * change views. A message whose what is 1 starts the first question.
         */
        Handler soundLoadFinish = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Reset to 1 so nextTest takes its first-question branch and removes the
                    // loading view.
                    cur_question = 1;
                    nextTest();
                }
            }
        };

        @Override
        protected String doInBackground(Void... params) {
            loadSoundRes(soundLoadFinish);
            return null;
        }
    }

    /**
     * Keys and file names are the same; the files come from the "asset" source, and the handler is
     * passed on to receive the finish message.
     */
    void loadSoundRes(Handler soundLoadFinish) {
        HashMap<String, String> soundMaps = new HashMap<String, String>();
        soundMaps.clear();
        soundMaps.put("yes1.mp3", "yes1.mp3");
        soundMaps.put("yes2.mp3", "yes2.mp3");
        soundMaps.put("no1.mp3", "no1.mp3");
        soundMaps.put("no2.mp3", "no2.mp3");
        soundMaps.put("star.mp3", "star.mp3");
        soundMaps.put("test_effect.mp3", "test_effect.mp3");
        audioMediaPlayer.loadSoundListFromStorage(this, soundMaps, "asset", soundLoadFinish);
    }

    /**
     * Every quiz view and the score view get the course_u clip set, parsed from course_u.json,
     * plus the main_bg background.
     */
    void loadCommonRes(SpriteView container) {
        HashMap<String, Integer> clipIds = new HashMap<String, Integer>();
        HashMap<String, ClipEntity> clipMaps = new HashMap<String, ClipEntity>();
        TextureFrameJsonParser parser = new TextureFrameJsonParser(this);
        clipMaps = parser.parseClipFrame2("course_u.json");
        clipIds.clear();
        clipIds.put("course_u", R.drawable.course_u);
        container.loadClipSetImage(clipIds, clipMaps, "course_u");

        HashMap<String, Integer> imgIds = new HashMap<String, Integer>();
        imgIds.put("main_bg", R.drawable.learnbg);
        container.loadSingleImagesFromIds(imgIds, true, false);
    }

    /**
     * 汉字拼音连线
     *
     * @param container
     */
    void loadTest1Res(SpriteView container) {
        // 加载汉字qq拼音题目
        HashMap<String, String> imgurls;
        int suno;
        imgurls = new HashMap<String, String>();
        String imgurl;
        for (int j = 0; j < 5; j++) {
            // Item numbers run 50 per unit and 5 per lesson: unit 2, lesson 3 gives 61..65 for j =
            // 0..4. All five of the lesson's items are loaded, not only the one chosen by sno.
            suno = (lesson - 1) * 5 + j + 1 + (unit - 1) * 50;
            imgurl = "hz_quiz" + suno + ".jpg";
            // The map key is the bare file name; the value adds the unit folder, e.g.
            // u2/hz_quiz61.jpg.
            imgurls.put(imgurl, "u" + unit + "/" + imgurl);
            imgurl = "hz_key" + suno + ".jpg";
            imgurls.put(imgurl, "u" + unit + "/" + imgurl);
        }
        // Prepacked units read from assets; others read from PackData.pack_storage.
        if (PackData.prepack[unit - 1])
            container.loadSingleImagesFromStorage(imgurls, "asset", false, false);
        else
            container.loadSingleImagesFromStorage(imgurls, PackData.pack_storage, false, false);
    }

    /**
     * 图片词组连线
     *
     * @param container
     */
    void loadTest2Res(SpriteView container) {
        // 加载题目
        HashMap<String, String> imgurls;
        int suno;
        imgurls = new HashMap<String, String>();
        String imgurl;
        for (int j = 0; j < 5; j++) {
            suno = (lesson - 1) * 5 + j + 1 + (unit - 1) * 50;
            imgurl = "hz_quiz" + suno + ".jpg";
            imgurls.put(imgurl, "u" + unit + "/" + imgurl);
            // Each item adds one hz_quiz image plus three word_que/word_key pairs, numbered _1 to
            // _3.
            for (int k = 0; k < 3; k++) {
                imgurl = "word_que" + suno + "_" + (k + 1) + ".jpg";
                imgurls.put(imgurl, "u" + unit + "/" + imgurl);
                imgurl = "word_key" + suno + "_" + (k + 1) + ".jpg";
                imgurls.put(imgurl, "u" + unit + "/" + imgurl);
            }
        }
        if (PackData.prepack[unit - 1])
            container.loadSingleImagesFromStorage(imgurls, "asset", false, false);
        else
            container.loadSingleImagesFromStorage(imgurls, PackData.pack_storage, false, false);
    }

    /**
     * '听听连一连测试'
     *
     * @param container
     */
    void loadTest3Res(SpriteView container) {
        // 加载家长引导图片
        HashMap<String, String> imgurls;
        int suno;
        imgurls = new HashMap<String, String>();
        String imgurl;
        for (int j = 0; j < 5; j++) {
            suno = (lesson - 1) * 5 + j + 1 + (unit - 1) * 50;
            imgurl = "jz_key" + suno + ".jpg";
            imgurls.put(imgurl, "u" + unit + "/" + imgurl);
            // Each item adds one jz_key image plus three jz_que/word_quiz pairs, numbered _1 to
            // _3.
            for (int k = 0; k < 3; k++) {
                imgurl = "jz_que" + suno + "_" + (k + 1) + ".jpg";
                imgurls.put(imgurl, "u" + unit + "/" + imgurl);
                imgurl = "word_quiz" + suno + "_" + (k + 1) + ".jpg";
                imgurls.put(imgurl, "u" + unit + "/" + imgurl);
            }
        }
        if (PackData.prepack[unit - 1])
            container.loadSingleImagesFromStorage(imgurls, "asset", false, false);
        else
            container.loadSingleImagesFromStorage(imgurls, PackData.pack_storage, false, false);
    }

    /**
     * 测试成绩
     *
     * @param container
     */
    void loadTest6Res(SpriteView container) {
        HashMap<String, Integer> imgurls;
        imgurls = new HashMap<String, Integer>();
        // The score background comes from a drawable id, not from the unit's storage.
        imgurls.put("scorebg", R.drawable.scorebg1);
        container.loadSingleImagesFromIds(imgurls, true, false);
    }

    /**
     * Each Point holds x = item within the lesson (1..5) and y = test type (1..3), as nextTest
     * reads them.
     */
    public Point[] questions = new Point[10];
    public int cur_question = 1;

    /**
     * @Title nextTest
     * @Description 转到下一个测试[TestActivity调用该方法]
     */
    public void nextTest() {
        // Only the first call removes the loading view and enables Back.
        if (cur_question == 1) {
            loadingView.destroy();
            loadfinish = true;
        }
        // After question 10 the score view replaces the quiz, and cur_question is not advanced
        // further.
        if (cur_question > 10) {
            startTestScore();
            return;
        }
        int sno = questions[cur_question - 1].x;
        int type = questions[cur_question - 1].y;
        if (type == 1)
            startTest1(sno);
        else if (type == 2)
            startTest2(sno);
        else if (type == 3)
            startTest3(sno);
        // Advanced after the view starts, so cur_question now names the next question to show.
        cur_question++;
    }

    /**
     * @param sno 本课内的序号（1-5）
     * @Title startTest1
     * @Description 进行汉字拼音连线Test1[TestActivity调用该方法]
     */
    public void startTest1(int sno) {
        // Resources are loaded into the new view before the old gameView is destroyed and
        // replaced. start runs before the view becomes the content and takes focus.
        pendingGameView = new Test1View(this);
        pendingGameView.setAudioMediaPlayer(audioMediaPlayer);

        loadCommonRes(pendingGameView);
        loadTest1Res(pendingGameView);

        if (gameView != null)
            gameView.destroy();
        gameView = pendingGameView;
        ((Test1View) gameView).start(unit, lesson, sno, prepack);
        setContentView(gameView);
        gameView.requestFocus();
    }

    /**
     * 词汇连线
     *
     * @param sno 本课内的序号（1-5）
     */
    public void startTest2(int sno) {
        // Same order as startTest1: load, destroy the old view, swap, start, show, focus.
        pendingGameView = new Test2View(this);
        pendingGameView.setAudioMediaPlayer(audioMediaPlayer);

        loadCommonRes(pendingGameView);
        loadTest2Res(pendingGameView);

        if (gameView != null)
            gameView.destroy();
        gameView = pendingGameView;
        ((Test2View) gameView).start(unit, lesson, sno, prepack);
        setContentView(gameView);
        gameView.requestFocus();
    }

    /**
     * 听听连一连
     *
     * @param sno 本课内的序号（1-5）
     */
    public void startTest3(int sno) {
        // Same order as startTest1, using the listening-test resources.
        pendingGameView = new Test3View(this);
        pendingGameView.setAudioMediaPlayer(audioMediaPlayer);

        loadCommonRes(pendingGameView);
        loadTest3Res(pendingGameView);

        if (gameView != null)
            gameView.destroy();
        gameView = pendingGameView;
        ((Test3View) gameView).start(unit, lesson, sno, prepack);
        setContentView(gameView);
        gameView.requestFocus();
    }

    /**
     * 测试成绩
     */
    public void startTestScore() {
        pendingGameView = new TestScoreView(this);
        pendingGameView.setAudioMediaPlayer(audioMediaPlayer);

        loadCommonRes(pendingGameView);
        loadTest6Res(pendingGameView);

        if (gameView != null)
            gameView.destroy();
        gameView = pendingGameView;
        ((TestScoreView) gameView).start(unit, lesson);
        setContentView(gameView);
        gameView.requestFocus();
    }


    private boolean loadfinish = false;

    /**
     * 返回的时候销毁GameView
     */
    @Override
    public void onBackPressed() {
        // Back is ignored until the first question is on screen, so the loading phase cannot be
        // left.
        if (!loadfinish)
            return;
        if (gameView != null)
            gameView.destroy();
        super.onBackPressed();
    }


    @Override
    protected void onUserLeaveHint() {
        // A leave hint such as Home is forwarded to the current view; TestScoreView responds by
        // calling onBackPressed.
        if (gameView != null)
            gameView.keyHomeClick();
        super.onUserLeaveHint();
    }

    public int score;

    /**
     * TestScoreView shows score / 2 stars and turns score out of 10 into a percentage.
     */
    public void addScore() {
        score++;
    }

    public int getScore() {
        return score;
    }
}
