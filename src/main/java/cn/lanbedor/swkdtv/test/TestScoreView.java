/*
 * Shows the result screen after the quiz: a row of stars from the activity's score, a marker on a
 * vocabulary line for the cumulative character count, and home and next buttons. start computes
 * the counts, draws everything and opens key input after 1.5 s. onKeyDown then debounces presses,
 * routes arrows through btn_map and sends Enter to processEnter. Both buttons, and a Home press,
 * leave through the activity's onBackPressed, which destroys this view.
 */
package cn.lanbedor.swkdtv.test;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.action.ScaleTo;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.constant.WordPhrase;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

/**
 * 分数界面
 */
public class TestScoreView extends SpriteView {
    String TAG = TestScoreView.class.getSimpleName();
    private int unit;// 当前单元
    private int lesson;// 当前课
    private int word;// 新学生字个数
    private int phrase;// 新学生词个数

    /**
     * Sprite tags for the buttons, the first star (stars use C_1 + index) and the vocabulary
     * marker and text; ITEM_1 + 2 to + 5 tag the summary labels.
     */
    final int BTN_1 = 101;
    final int BTN_2 = 102;
    final int C_1 = 111;
    final int ITEM_1 = 151;
    final int ITEM_TEXT = 152;

    final int TAB_1 = 201;

    /**
     * A focus grid bordered by -1 cells, so a move from either button never leaves the array.
     * BTN_1 sits above BTN_2 in column 1.
     */
    int[][] btn_map = {{-1, -1, -1},
            {-1, BTN_1, -1},
            {-1, BTN_2, -1},
            {-1, -1, -1}};

    int[][] current_map;
    private int tab;
    int focus_tag;

    public TestScoreView(Context context) {
        super(context);
    }

    /**
     * 开始学习流程
     *
     * @param unit
     * @param lesson
     */
    public void start(int unit, int lesson) {
        super.start();
        this.unit = unit;
        this.lesson = lesson;

        tab = 6;
        // classId numbers lessons across units, 10 per unit: unit 2, lesson 3 gives 13.
        int classId = lesson + (unit - 1) * 10;
        // Characters learned up to this lesson, at 5 per lesson and 50 per unit: unit 2, lesson 3
        // gives 5 + 10 + 50 = 65.
        word = 5 + (lesson - 1) * 5 + (unit - 1) * 50;
        phrase = new WordPhrase().getAddupPhraseCount(classId);

        current_map = btn_map;
        // Focus starts on BTN_2, matching the highlight set in onViewCreated.
        focus_tag = BTN_2;

        startWhenBitmapsReady();
        this.setFocusableInTouchMode(true);

        // Keys stay ignored for the first 1500 ms, until this sets cankeydown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cankeydown = true;
            }
        }, 1500);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Redraws BTN_2 with its highlighted image once the view exists.
        setItemFocus(BTN_2, true);
    }

    /**
     * 设置某个项目的焦点状态
     *
     * @param tag
     * @param focus
     */
    private void setItemFocus(int tag, boolean focus) {
        // Only btn_map has focusable items. The on and off images use the same tags and positions
        // as the plain buttons added in startWhenBitmapsReady.
        if (current_map == btn_map) {
            if (focus) {
                if (tag == BTN_1)
                    addClipSprite("home_on.png", BTN_1, 1145, 106, true);
                if (tag == BTN_2)
                    addClipSprite("next_on.png", BTN_2, 1145, 620, true);
            } else {
                if (tag == BTN_1)
                    addClipSprite("home.png", BTN_1, 1145, 106, true);
                if (tag == BTN_2)
                    addClipSprite("next.png", BTN_2, 1145, 620, true);
            }
        }
    }

    private void startWhenBitmapsReady() {
        // STATUS_GAME_STARTED enables button navigation in onKeyDown.
        status = STATUS_GAME_STARTED;
        addSprite("scorebg", 0, 0, false);

        addClipSprite("home.png", BTN_1, 1145, 106, true);
        addClipSprite("next.png", BTN_2, 1145, 620, true);

        addLearnContext();
    }

    private void addLearnContext() {
        // Integer division: a score of 7 gives 3 stars. The count is also saved under
        // PackData.KEY_SCORE_START.
        int star = ((TestActivity) context).getScore() / 2;
        SharedDataUtil.setIntValue(context, PackData.KEY_SCORE_START, star);
        for (int i = 0; i < star; i++) {
            final int idx = i;
            // Star idx appears idx * 300 ms after start at x = 429 + idx * 106, so the third star
            // shows at 600 ms at x 641. Each star gets a scale to 1.2 and back to 1.0.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Sprite ssp = addClipSprite("scorestar.png", C_1 + idx, 429 + idx * 106, 170, true);
                    if (ssp == null)// 资源回收了
                        return;
                    ScaleTo act = ScaleTo.actionWithDuration(ssp, 300, 1.2f);
                    actionManager.addAction(act);
                    act = ScaleTo.actionWithDuration(ssp, 300, 1.0f);
                    actionManager.addAction(act);
                }
            }, idx * 300);
        }

        // The marker moves along a line as word grows toward 1350. 65 words gives x ≈ 320.3, y ≈
        // 464.4; 1350 gives x = 771.2, y ≈ 353.1, so it rises as it moves right.
        float x = 297.5f + 473.7f * ((float) word / 1350f);
        float y = 470f - (x - 297.5f) * 0.2468f;
        addClipSprite("scoreall.png", ITEM_1, x, y, true);
        String content = "词汇量\n汉字" + word + "个\n词组" + phrase + "个";
        addTextSprite(content, ITEM_TEXT, x, y - 5, true, 120);

        addTextSprite("学习生字", ITEM_1 + 2, 392, 295, true, 14, 120);
        addTextSprite("5个", ITEM_1 + 3, 585, 295, true, 14, 50);
        addTextSprite("识字准确率 ", ITEM_1 + 4, 720, 295, true, 14, 120);
        // Accuracy over ten questions: a score of 7 gives 70.
        int p = Math.round(((TestActivity) context).getScore() / 10f * 100);
        addTextSprite(p + "%", ITEM_1 + 5, 900, 295, true, 14, 60);
    }

    private boolean cankeydown = false;
    long keydown_time = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Until the 1.5 s delay has passed, every key is consumed and ignored.
        if (!cankeydown)
            return true;
        // Keys are consumed while any action runs, such as the star scaling.
        if (actionManager.isActionRunning()) {
            Log.i(TAG, "it is sprite action running");// sprite移动动画执行中
            // 按键无效
            return true;
        }

        if (status == STATUS_GAME_STARTED) {
            long time = System.currentTimeMillis();
            // While started, a press that comes within 200 ms of the last accepted one is dropped.
            if (time - keydown_time <= 200) {
                return true;
            } else
                keydown_time = time;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                processEnter();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                processDirectKeyDown(keyCode);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                processDirectKeyDown(keyCode);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                processDirectKeyDown(keyCode);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                processDirectKeyDown(keyCode);
                return true;
            }
        } else if (status == STATUS_GAME_OVER) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                ((Activity) context).finish();
            }
        }
        // Keys not handled above go to SpriteView a second time; super.onKeyDown already ran at
        // the top.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按方向键
     *
     * @param keyCode
     */
    private void processDirectKeyDown(int keyCode) {
        // Finds the focused tag's cell. break leaves only the inner loop, but each tag appears
        // once in btn_map, so the result is the same.
        int tmp_row = -1, tmp_col = -1;
        for (int i = 0; i < current_map.length; i++) {
            for (int j = 0; j < current_map[i].length; j++) {
                if (current_map[i][j] == focus_tag) {
                    tmp_row = i;
                    tmp_col = j;
                    break;
                }
            }
        }
        if (tmp_row == -1 || tmp_col == -1)
            return;
        // From BTN_1 at (1,1), Up lands on (0,1), a -1 cell, and is ignored; Down reaches BTN_2.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            tmp_row--;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            tmp_row++;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            tmp_col--;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            tmp_col++;
        int _tag = current_map[tmp_row][tmp_col];
        if (_tag == -1)
            return;
        // The old item is redrawn plain before the new one is highlighted.
        setItemFocus(focus_tag, false);
        focus_tag = _tag;
        setItemFocus(focus_tag, true);
    }

    /**
     * 回车键
     */
    private void processEnter() {
        if (current_map == btn_map) {
            // Both buttons take the same path: actions are stopped, then the activity's
            // onBackPressed destroys this view and finishes, since loading is already done.
            if (focus_tag == BTN_2) {
                actionManager.destroy();
                ((Activity) context).onBackPressed();
            } else if (focus_tag == BTN_1) {
                actionManager.destroy();
                ((Activity) context).onBackPressed();
            }
        }
    }

    @Override
    public void keyHomeClick() {
        // Called from TestActivity.onUserLeaveHint; leaves the same way as the buttons.
        actionManager.destroy();
        ((Activity) context).onBackPressed();
    }

}
