/*
 * Draws the score screen: a background, a home button, stars that appear one by one with a sound,
 * a marker placed by the cumulative word count with its captions, and an accuracy percentage.
 * start must run first, because it fills unit, lesson, word and phrase before
 * startWhenBitmapsReady adds the sprites. Key handling moves focus over a small grid of tags.
 * Enter on the home button leaves through the activity's back handling.
 */
package cn.lanbedor.swkdtv.score;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.action.ScaleTo;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.WordPhrase;

public class ScoreView extends SpriteView{


	private int unit;
	private int lesson;
	private int word;
	private int phrase;
	private int tab;

	final int BTN_1 = 101;

	final int C_1 = 111;

	final int ITEM_1 = 151;

    final int ITEM_TEXT = 152;

	final int TAB_1 = 201;
	
	String TAG = ScoreView.class.getSimpleName();
	
	public ScoreView(Context context) {
		super(context);
	}
	
	/**
	 * Focus grid of sprite tags; the ring of -1 cells around BTN_1 means every arrow key lands on
	 * -1 and focus stays put.
	 */
	int[][] btn_map = {
			{-1,-1,-1},
			{-1,BTN_1,-1},
			{-1,-1,-1}
	};

	int[][] current_map;
	int focus_tag;

	
	private boolean cankeydown = true;
	long keydown_time = 0;
	public void start(int unit,int lesson){
		super.start();
		this.unit = unit;
		this.lesson = lesson;
		tab = 6;
		// Cumulative character count, five per lesson and fifty per unit: unit 2, lesson 3 gives 5
		// + 10 + 50 = 65.
		this.word = 5 + (lesson-1)*5 + (unit-1)*50;
		// Uses the same global lesson number that ScoreActivity splits: unit 2, lesson 3 is lesson
		// 13.
		phrase = new WordPhrase().getAddupPhraseCount((unit-1)*10+lesson);
		current_map = btn_map;
		focus_tag = BTN_1;
		startWhenBitmapsReady();
		this.setFocusableInTouchMode(true);
	}

	private void startWhenBitmapsReady(){
		status = STATUS_GAME_STARTED;
		addSprite("scorebg", 0, 0, false);
		addClipSprite("home.png", BTN_1, 1145, 106, true);
		addLearnContext();
		setItemFocus(focus_tag,true);
	}

	private void addLearnContext(){

        int num = ((ScoreActivity)context).getStars();
        for(int i=0;i< num;i++){
            // A copy of i, since the anonymous Runnable can only capture an effectively final
            // variable.
            int idx = i;
            // Star idx appears idx*300 ms after layout, 106 px right of the previous one, with the
            // star sound and 300 ms scale actions to 1.2 and back to 1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioMediaPlayer.playSound("star.mp3");
                    Sprite sprite = addClipSprite("scorestar.png", C_1 + idx, 429 + idx * 106, 170, true);
                    if (sprite != null) {
                        ScaleTo action = ScaleTo.actionWithDuration(sprite, 300, 1.2f);
                        actionManager.addAction(action);
                        action = ScaleTo.actionWithDuration(sprite, 300, 1f);
                        actionManager.addAction(action);
                    }
                }
            },idx*300);
        }

        // Maps the word count onto x from 297.5 (0 words) to 771.2 (1350 words), while y falls
        // along a line of slope 0.2468 as x grows: 65 words give x ≈ 320.3 and y ≈ 464.4.
        float x = 297.5f + 473.7f * ((float) word / 1350);

        float y = 470 - 0.2468f * (x - 297.5f);
        addClipSprite("scoreall.png", ITEM_1, x,
                y, true);
        addTextSprite("词汇量\n汉字"+word+"个\n词组"+phrase+"个",
                ITEM_TEXT, x, y - 5, true, 120f);
        addTextSprite("学习生字",ITEM_TEXT+1,392,295,true,14f,120f);
        addTextSprite("5个",ITEM_TEXT+2,585,295,true,14f,50f);
        addTextSprite("识字准确率 ",ITEM_TEXT+3,720,295, true, 14f,120f);
        // A float so the division keeps its fraction: 3 stars out of five give 3/5*100 = 60%.
        float t = ((ScoreActivity)context).getStars();
        addTextSprite(Math.round(t/5*100)+"%",ITEM_TEXT+4,900,295,true,14f,60f);
    }

	@Override
	public void onViewCreated(){
		super.onViewCreated();
	}

	private void setItemFocus(int tag,boolean focus){
		if( current_map == btn_map ){
			if(focus){
				if(tag==BTN_1){
					addClipSprite("home_on.png", BTN_1, 1145, 106, true);
				}
			}
			else{
				if(tag==BTN_1){
					addClipSprite("home.png", BTN_1, 1145, 106, true);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if( cankeydown == false  ){
			return true;
		}
		// Keys are swallowed while any sprite action runs, such as the star scaling.
		if(actionManager.isActionRunning()){
			Log.i(TAG, "it is sprite action running");
			return true;
		}

		if( status == STATUS_GAME_STARTED ){
			/*
			 * ignore key presses repeated within 200ms
			 */
			long currentkeytime = System.currentTimeMillis(); 
			if( currentkeytime - keydown_time <= 200 ){
				return true;
			}
			keydown_time = currentkeytime;

            if( keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
				processEnter();
				return true;
			}
			else if( keyCode  == KeyEvent.KEYCODE_DPAD_UP){
				processDirectKeyDown(keyCode);
				return true;
			}
			else if( keyCode  == KeyEvent.KEYCODE_DPAD_DOWN){
				processDirectKeyDown(keyCode);
				return true;
			}
			else if( keyCode  == KeyEvent.KEYCODE_DPAD_LEFT){
				processDirectKeyDown(keyCode);
				return true;
			}
			else if( keyCode  == KeyEvent.KEYCODE_DPAD_RIGHT){
				processDirectKeyDown(keyCode);
				return true;
			}
		}
		else if( status == STATUS_GAME_OVER ){
			if( keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
				((Activity)context).finish();
			}
		}
		
		return super.onKeyDown(keyCode, event);		
	}
	
	/**
	 * Finds the focused tag's row and column, steps one cell in the arrow's direction and moves
	 * focus only if that cell holds a tag; the -1 border keeps the step inside the array.
	 */
	private void processDirectKeyDown(int keyCode){
		int r = -1,c = -1;
		for(int i=0;i<current_map.length;i++){
			for(int j=0;j<current_map[i].length;j++){
				if( current_map[i][j] == focus_tag ){
					r = i;
					c = j;
					break;
				}
			}
		}
		
		if( r == -1 || c == -1 ) return;

		if( keyCode == KeyEvent.KEYCODE_DPAD_UP ){
			r = r - 1;
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN ){
			r = r + 1;
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ){
			c = c - 1;
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ){
			c = c + 1;
		}
		
		int tag = current_map[r][c];
		if( tag == -1 ) return;
		
		setItemFocus(focus_tag, false);
		focus_tag = tag;
		setItemFocus(focus_tag, true);
	}
	
	private void processEnter(){
		if( current_map == btn_map && focus_tag == BTN_1 ){
			// Clears pending sprite actions before leaving the screen.
			actionManager.destroy();
			((Activity)context).onBackPressed();
		}
	}
}
