/*
 * Shows the end-of-lesson summary: stars from the activity's score, a vocabulary marker with the
 * characters and phrases learned so far, and an accuracy percentage. start works out the running
 * character count and phrase count, builds the page through startWhenBitmapsReady and
 * addLearnContext, and turns keys on after 1.5 seconds. Only the home and next buttons take focus,
 * one above the other in btn_map, and Enter on either one destroys running actions and goes back.
 */
package cn.lanbedor.swkdtv.course;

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

// lesson score summary: stars, vocabulary count and accuracy
public class SectionScoreView extends SpriteView {
	
	String TAG=SectionScoreView.class.getSimpleName();

	private int unit;
	private int lesson;
	private int word;
	private int phrase;
	private int tab;

	// localized control
	final int BTN_1=101; 
	final int BTN_2=102;
	final int C_1=111;
	final int ITEM_1=151;
	final int ITEM_TEXT=152;
	
	final int TAB_1=201;

	// the calculated ui tag and button position map
	int[][] btn_map={
			 {-1,-1,-1},
             { -1,BTN_1,-1},
             { -1,BTN_2,-1},
			 {-1,-1,-1}};  
	
	int[][] current_map;
	int focus_tag;
	
	public SectionScoreView(Context context) {
		super(context);
	}
	
	public void start(int unit,int lesson) {
		super.start();
		
		this.unit=unit;
		this.lesson=lesson;
		tab = 6;
		// Running character count through this lesson, at 5 per lesson and 50 per unit; unit 2,
		// lesson 3 gives 5+50+10 = 65.
		word=5+((this.unit-1)*50+(this.lesson-1)*5);
		// Running lesson number at 10 lessons per unit, so unit 2, lesson 3 gives 13, which is
		// passed to getAddupPhraseCount.
		int id=(this.unit-1)*10+this.lesson;
		WordPhrase wp=new WordPhrase();
		phrase=wp.getAddupPhraseCount(id);
		
		// setItemFocus and processEnter compare this by reference with btn_map, so it must hold
		// that same array.
		current_map=btn_map;
		focus_tag=BTN_2;

		startWhenBitmapsReady();

		this.setFocusableInTouchMode(true);	
		
		
		// Keys stay off for 1.5 seconds so early presses do not skip the summary.
		Handler cankeyHandler = new Handler();
		cankeyHandler.postDelayed(new Runnable() {
		    public void run() {
		    	cankeydown=true;
		    }
		}, 1500);
	}
	
	private void startWhenBitmapsReady() {
		status = STATUS_GAME_STARTED;

		addSprite("scorebg", 0, 0, false);
		for (int i = 0; i < 6; i++) {
			String tab_bitmap = "learnstep" + (i + 1) + ".png";
			if (i + 1 == tab) {
				tab_bitmap = "learnstep" + (tab) + "_in" + ".png";
			}
			addClipSprite(tab_bitmap, TAB_1 + i, 141, 114 + (i * 35),true);
		}
		
		addClipSprite("home.png", BTN_1,1145,106,true);
		addClipSprite("next.png", BTN_2,1145,620,true);
		addLearnContext();
	}
	
	private void addLearnContext() {
		int cor=((ClassActivity)context).getScore();
		// One star is given per 3 points, using integer division. A score of 14 gives 4 stars, and
		// that count is also stored under PackData.KEY_SCORE_START.
		cor=cor/3;
		SharedDataUtil.setIntValue(context, PackData.KEY_SCORE_START, cor);
		
		// Star k appears k*300 ms after start at x 429+k*106, y 170, growing to 1.2 and back to
		// 1.0 over 300 ms each.
		for(int k=0;k<cor;k++){
			final int finalI = k;
			Handler starHandler = new Handler();
			starHandler.postDelayed(new Runnable() {
			    public void run() {
			    	audioMediaPlayer.playSound("star.mp3");
			    	int star_delta = 106;
					int start = 429;
					Sprite star = addClipSprite("scorestar.png",C_1+finalI, start + finalI * star_delta, 170,true);
					if(star!=null){
						ScaleTo action = ScaleTo.actionWithDuration(star, 300, 1.2f);
						actionManager.addAction(action);
						action = ScaleTo.actionWithDuration(star, 300, 1.0f);
						actionManager.addAction(action);
					}
			    }
			}, k * 300);
		}
		// place the vocabulary marker along the progress slope
		float tx=297.5f+473.7f*(word/1350.0f);
		// tx rises in a straight line from 297.5 at 0 characters to 771.2 at 1350, and ty falls
		// 0.2468 per pixel of that rise. For 65 characters, tx is about 320.3 and ty about 464.4.
		float ty=470.0f-(tx-297.5f)*0.2468f;
		addClipSprite("scoreall.png",ITEM_1, tx, ty,true);
		
		// The label under the marker gives the vocabulary as counts of characters and phrases,
		// placed 5 pixels above the marker's y.
		addTextSprite("词汇量\n汉字"+word+"个\n词组"+phrase+"个", ITEM_TEXT, tx, ty-5,true,120);
		addTextSprite("学习生字", ITEM_TEXT+1, 392, 295,true,14,120);
		addTextSprite("5个", ITEM_TEXT+2, 585, 295,true,14,50);
		addTextSprite("识字准确率 ", ITEM_TEXT+3, 720, 295,true,14,120);
		// Accuracy is the score out of 15, rounded to a whole percent; a score of 14 gives 93%.
		addTextSprite(Math.round(((ClassActivity)context).getScore()/15.0f*100)+"%", ITEM_TEXT+4, 900, 295,true,14,60);
	}
	
	/*** The view created callback ****/
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setItemFocus(BTN_2, true);
	}

	// Set the ui's focus
	private void setItemFocus(int button, boolean focus) {
		// Acts only while btn_map is the current map, so any other map would leave focus images
		// unchanged.
		if (current_map == btn_map) {
			if (focus) {
				if (button == BTN_1) {
					addClipSprite("home_on.png", BTN_1,1145,106,true);
				}
				if (button == BTN_2) {
					addClipSprite("next_on.png", BTN_2,1145,620,true);
				}
			} else {
				if (button == BTN_1) {
					addClipSprite("home.png", BTN_1,1145,106,true);
				}
				if (button == BTN_2) {
					addClipSprite("next.png", BTN_2,1145,620,true);
				}
			}
		}
	}
	
	private boolean cankeydown=false;
	/*** Handle the key down ****/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* While animation is running then ignore the key down */
		super.onKeyDown(keyCode, event);
		if(!cankeydown){
			return true;
		}
		if (actionManager.isActionRunning()) {
			Log.i(TAG,"it is sprite action running");
			return true;
		}
		
		if (status == STATUS_GAME_STARTED) {
			
			long dcur=System.currentTimeMillis();
			// A key within 200 ms of the last accepted key is dropped.
			if(dcur-keydown_time<=200){
				return true;
			}
			keydown_time=dcur;
			
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				actionManager.destroy();
				((Activity)context).onBackPressed();
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER) {
				processEnter();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				processDirectKeyDown(keyCode);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				processDirectKeyDown(keyCode);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				processDirectKeyDown(keyCode);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				processDirectKeyDown(keyCode);
				return true;
			}
		} else if (status == STATUS_GAME_OVER) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER) {
				((Activity)context).finish();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Uses the same one-cell move as the quiz view. Down from BTN_1 at [1,1] reaches BTN_2, up
	 * goes back, and left or right hits -1 and does nothing.
	 */
	private void processDirectKeyDown(int keyCode){
		int[] cur_focus=null;
		for(int i=0;i<current_map.length;i++){
			for(int j=0;j<current_map[i].length;j++){
				if(current_map[i][j]==focus_tag){
					cur_focus=new int[2];
					cur_focus[0]=i;
					cur_focus[1]=j;
					break;
				}
			}
			if(cur_focus!=null){
				break;
			}
		}
		
		if(cur_focus!=null){
			int row=cur_focus[0];
			int col=cur_focus[1];

			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				row--;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				row++;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				col--;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				col++;
			}

			int new_focus=current_map[row][col];
			if(new_focus==-1){
				return;
			}else{		
				setItemFocus(focus_tag,false);	
				focus_tag=new_focus;		
				setItemFocus(focus_tag,true);
			}
		}else{
			return;
		}
	}
	private void processEnter(){
		if (current_map == btn_map) {
			// Both buttons destroy pending actions and go back, so next and home lead to the same
			// place here.
			if(focus_tag==BTN_2){
				actionManager.destroy();	
				((Activity)context).onBackPressed();				
			}else if(focus_tag==BTN_1){
				actionManager.destroy();
				((Activity)context).onBackPressed();
			}
		}
	}
	

	@Override
	public void keyHomeClick() {
		// Destroys pending actions such as the star scaling before leaving the view.
		actionManager.destroy();	
		((Activity)context).onBackPressed();	
	}
	
	long keydown_time=0L;
}
