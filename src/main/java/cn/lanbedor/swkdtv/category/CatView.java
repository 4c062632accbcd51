/*
 * Shows ten lesson tiles for one unit in a two-by-five grid and lets the remote move focus and
 * open a lesson. start works out how many lessons in this unit are unlocked from the global
 * progress count, adds the background and tile sprites, and focuses the first tile. Direction keys
 * walk a tag grid padded with -1 borders and swap tile images between the normal, _lock and _on
 * variants. Enter either opens the lesson screen or, for a locked tile, plays a wait sound and
 * shows a toast. Keys repeated within 200 ms, and keys pressed while a sprite action runs, are
 * consumed.
 */
package cn.lanbedor.swkdtv.category;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.course.ClassActivity;

public class CatView extends SpriteView{
    String TAG = CatView.class.getSimpleName();
    int unit;
    private int openCount;
    //调用提示音控制
    private int cur_sound_streamid;
    /**
     * This is the grid the direction keys walk; start sets it to btn_map.
     */
    int[][] current_map;
    int focus_tag;
    final int BTN_1=11;
    /**
     * Tags 11 to 20 fill the inner two rows in screen order, and the -1 ring stops movement at the
     * edges.
     */
    int[][] btn_map = {
            {-1, -1, -1, -1, -1, -1, -1},
            {-1, 11, 12, 13, 14, 15, -1},
            {-1, 16, 17, 18, 19, 20, -1},
            {-1, -1, -1, -1, -1, -1, -1}
    };

    public CatView(Context context) {
        super(context);
    }

    public void start(int unit){
        super.start();
        this.unit = unit;
        current_map = btn_map;
        // openCount is total progress minus the lessons of earlier units. For example,
        // learnTotalClass 23 in unit 3 gives 23 - 20 = 3 open lessons. A value of 10 or more opens
        // all ten tiles, and 0 or less opens none.
        openCount = PackData.learnTotalClass - ((unit-1) * 10);
        this.focus_tag = BTN_1;
        startWhenBitmapsReady();

        this.setFocusableInTouchMode(true);
        this.setItemFocus(focus_tag,true);
    }


    private  void startWhenBitmapsReady(){
        this.status = STATUS_GAME_STARTED;
        this.addSprite("main_bg", 0, 0, false);
        this.addSprite("unitbg",0,0, false);
        // Tile iloop sits in row iloop/5 and column iloop%5. For example, iloop 7 is row 1, column
        // 2, drawn at x 118+446=564 and y 337+284=621 with tag 18.
        int len = 2 * 5;
        for (int iloop = 0; iloop < len; iloop++) {
            int f = iloop / 5;
            int g = iloop % 5;
            int txtTag = this.BTN_1 + iloop;
            // Tiles with an index below openCount get the open image; the rest get the _lock
            // image.
            if (iloop < openCount) {
                this.addClipSprite("text" + (iloop + 1) + ".png", txtTag, 118+223*g, 337 + f*284, false);
            } else {
                this.addClipSprite("text" + (iloop + 1) + "_lock.png", txtTag, 118+223*g, 337 + f*284, false);
            }
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    private void setItemFocus(int tag,boolean flag){
        // The tag becomes a 1-based lesson number: tag 11 is lesson 1 and tag 20 is lesson 10.
        int index = tag - BTN_1+1;
        Sprite sprite = this.getSpriteByTag(tag);
        if(sprite == null)
            return ;
        if (flag)
        {
            replaceClipSprite("text" + index + "_on.png", sprite);
        }
        else
        {
            // Unfocusing restores the open or locked image by the same openCount rule used when
            // the tiles were added.
            if(index <= openCount)
                replaceClipSprite("text" + index + ".png", sprite);
            else
                replaceClipSprite("text" + index + "_lock.png", sprite);

        }

    }

    long keydown_time = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        boolean res = false;
        // While an action runs, every key is consumed so focus cannot change mid-animation.
        if(this.actionManager.isActionRunning()) {
            Log.i(TAG,"it is sprite action running");
            return true;
        }
        if(this.status == STATUS_GAME_STARTED)
        {
            long curtime = System.currentTimeMillis() ;
            // Presses within 200 ms of the last accepted one are consumed and do not update
            // keydown_time.
            if((curtime-keydown_time) <= 200L)
                return true;
            keydown_time = curtime;
            if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                this.processEnter();
                res = true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                this.processDirectKeyDown(keyCode);
                res = true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                this.processDirectKeyDown(keyCode);
                res = true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                this.processDirectKeyDown(keyCode);
                res = true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                this.processDirectKeyDown(keyCode);
                res = true;
            }
        }else if(this.status == STATUS_GAME_OVER)
        {
            // Once the game is over, only Enter or the centre key finishes the activity.
            if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
            {
                ((Activity) context).finish();
            }
        }

        if(!res){
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    //处理方向键
    private void processDirectKeyDown(int direct){
        Log.i(TAG, "direct:" + direct);
        // Finds focus_tag in the grid. Tags are unique, so only one cell matches.
        int i = -1, j = -1;
        for (int l = 0; l < current_map.length; l++) {
            for (int m = 0; m < current_map[l].length; m++) {
                if (current_map[l][m] == focus_tag) {
                    i = l;
                    j = m;
                    break;
                }
            }
        }
        if (i == -1 || j == -1) {

            return;
        }
        if (direct == KeyEvent.KEYCODE_DPAD_UP) {
            i--;
        }
        if (direct == KeyEvent.KEYCODE_DPAD_DOWN) {
            i++;
        }
        if (direct == KeyEvent.KEYCODE_DPAD_LEFT) {
            j--;
        }
        if (direct == KeyEvent.KEYCODE_DPAD_RIGHT) {
            j++;
        }
        // The -1 border keeps the one-step move in bounds.
        int target_tag = current_map[i][j];
        if (target_tag == -1) {
            return;
        }

        // The old tile is unfocused before focus_tag changes, because setItemFocus derives the
        // image name from the tag it is given.
        setItemFocus(focus_tag, false);

        focus_tag = target_tag;
        setItemFocus(focus_tag, true);

        Log.i(TAG,"focus:"+focus_tag);
    }

    private void processEnter(){
        if(current_map == this.btn_map){
            int index = focus_tag-BTN_1+1;
            // Lesson numbers above openCount are locked.
            if(index > openCount) {
                if(audioMediaPlayer != null) {
                    // Any earlier prompt stream is stopped before the wait sound plays, so prompts
                    // do not overlap.
                    if(this.cur_sound_streamid != -1)
                        audioMediaPlayer.stopSound(this.cur_sound_streamid);
                    int sid = audioMediaPlayer.getSoundID("wait.mp3");
                    this.cur_sound_streamid = audioMediaPlayer.playSound(sid);
                }

                Toast.makeText(context, "请先学完前面课程噢！",Toast.LENGTH_SHORT).show();
                return;
            }
            if(this.audioMediaPlayer != null) {
                if(this.cur_sound_streamid != -1)
                    audioMediaPlayer.stopSound(this.cur_sound_streamid);
            }

            // The lesson screen receives the unit and the 1-based lesson number.
            context.startActivity(ClassActivity.newIntent(context,unit,index));
        }
    }
}
