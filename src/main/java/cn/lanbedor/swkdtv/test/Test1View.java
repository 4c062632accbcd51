/*
 * Runs one listening quiz item: a character's recording plays and the learner picks the matching
 * picture out of four shuffled choices. start sets the unit, the lesson and the character's number
 * within the lesson, then lays out the buttons and choices. onViewCreated plays the sound after
 * one second and only then enables keys. Arrow keys move focus over a grid of tags and Enter on a
 * choice checks it against word. A correct answer with no earlier wrong pick adds a point through
 * TestActivity before the next item is requested.
 */
package cn.lanbedor.swkdtv.test;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.lanbedor.swkdtv.base.ReplayMediaPlayer;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;

/**
 * 听读音选择生字
 *
 */
public class Test1View extends SpriteView{
	private int unit;
	private int lesson;
	private int word;
	private int tab;
	private int[] wchoice;
	private boolean prepack;
	
	final int WORD_FRAME = 50;
	
	final int BTN_1 = 101;
	final int BTN_2 = 102;
	final int SOUND_PLAY = 110;
	
	final int WORD_1 = 111;
	
	final int TAB_1 = 201;

	String TAG = Test1View.class.getSimpleName();
	
	public Test1View(Context context) {
		super(context);
	}
	
	
	/**
	 * Focus grid of sprite tags surrounded by -1 cells; the four SOUND_PLAY cells share one
	 * sprite, so up from any choice reaches it, while moves away from it come from getSpecialTag.
	 */
	int[][] current_map = {
			{-1,-1,-1,-1,-1,-1,-1},
			{-1,SOUND_PLAY,SOUND_PLAY,SOUND_PLAY,SOUND_PLAY,BTN_1,-1},
			{-1,WORD_1,WORD_1+1,WORD_1+2,WORD_1+3,BTN_2,-1},
			{-1,-1,-1,-1,-1,-1,-1},
	};
	
	int focus_tag;
	private int cur_sound_streamid = -1;
	/**
	 * False until the delayed start in onViewCreated, and set false again after a correct answer,
	 * so keys are ignored meanwhile.
	 */
	private boolean cankeydown = false;
	/**
	 * Cleared by a wrong pick; a later correct pick then earns no score.
	 */
	private boolean firstCorrect = true;
	
	public void start(int unit,int lesson,int word,boolean prepackSound){
		super.start();
		this.unit = unit;
		this.lesson = lesson;
		this.prepack = prepackSound;
		this.word = word;
		tab = 3;
		firstCorrect = true;
		focus_tag = WORD_1;
		startWhenBitmapsReady();
		this.setFocusableInTouchMode(true);
	}
	
	private void startWhenBitmapsReady(){
		status = STATUS_GAME_STARTED;
		this.addSprite("main_bg", 0, 0, false);
		addClipSprite("home.png", BTN_1, 1145, 106, true);
		addClipSprite("next.png", BTN_2, 1145, 620, true);
		addClipSprite("learnvoice.png", SOUND_PLAY, 640, 118, true);
		addLearnContext();	
	}

	//朗读当前生字的读音
	private void startLearnSound(){
		if( audioMediaPlayer == null ) return;
		if( word >5 ) return;
		// The global character number is five per lesson and fifty per unit: unit 2, lesson 3,
		// word 4 gives (3-1)*5 + 4 + 50 = 64, so hz64.mp3, read from u2/ in the assets or in the
		// pack storage folder.
		String filename = ("hz"+ ((lesson-1)*5 + word+ (unit-1)*50)) +".mp3";
		if( cur_sound_streamid != -1 ){
			audioMediaPlayer.stopSound(cur_sound_streamid);
		}
		Log.i(TAG, "word:"+word+", play sound:"+filename);
		if( prepack ){
			filename = "u"+unit+"/"+filename;
			this.longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromAsset(context,
					longSoundMediaPlayer, filename);
		}
		else{
			filename = PackData.pack_storage+"/u"+unit+"/"+filename;
			this.longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromPath(context,
					longSoundMediaPlayer, filename);
		}
	}

	/**
	 * word是考试的生字ID，四个选项随机排列
	 */
	private void addLearnContext(){
		addClipSprite("hzblank.png",WORD_FRAME, 640, 302, true);
		// Clears up to five choice tags, one more than the four laid out below.
		for(int i=0;i<5;i++){
			removeSpriteByTag(WORD_1+i);
		}
		//wchoice[word, other_word, .., other_word]
		if( word >5 ) return;
		firstCorrect = true;
		int[] word_choice = new int[]{-1,-1,-1,-1};
		//random build word choice
		word_choice[(int)(Math.random()*10000%4)] = word;
		for(int i=0;i<word_choice.length;i++){
			int other_word = -1;
			if( word_choice[i] == -1 ){
				boolean okfound = false;
				// Draws candidates from 1 to 5 until one is not already in the array; with five
				// candidates and four slots a free value always remains, so the loop ends and the
				// four choices are distinct.
				while( !okfound ){
					okfound = true;
					other_word = (int)(Math.random()*10000%5)+1;
					for(int j=0;j<word_choice.length;j++){
						if( word_choice[j] == other_word ){
							okfound = false;
							break;							
						}
					}
				}
				word_choice[i] = other_word;
			}
		}
		
		this.wchoice = word_choice;
		
		for(int i=0;i<4;i++){			
			// Choice i sits 200 px right of choice i-1, starting at x 338, and its image uses the
			// same global number as startLearnSound.
			addSprite("hz_quiz"+ ((lesson-1)*5 + this.wchoice[i]+ (unit-1)*50) +".jpg", 
					WORD_1+i, 338+200*i, 525, true);
		}
	}
	
	@Override
	public void onViewCreated(){
		super.onViewCreated();
		setItemFocus(focus_tag, true);
		// Keys stay disabled until the sound has been started, one second after the view appears.
		new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
            	startLearnSound();
            	cankeydown = true;
            } 
	      }, 1000);
	}
	
	private void setItemFocus(int tag,boolean focus){
		if( focus ){
			if( tag == SOUND_PLAY ){
				addClipSprite("learnvoice_on.png", SOUND_PLAY, 640, 118, true);
			}
			if( tag == BTN_1 ){
				addClipSprite("home_on.png", BTN_1, 1145, 106, true);
			}
			if( tag == BTN_2 ){
				addClipSprite("next_on.png", BTN_2, 1145, 620, true);
			}
			else if( tag >= WORD_1 && tag <= (WORD_1+3) ){
				Sprite spr = getSpriteByTag(tag);
				if( spr != null ){
					spr.scale(1.2f);
				}
			}
		}
		else{
			if( tag == SOUND_PLAY ){
				addClipSprite("learnvoice.png", SOUND_PLAY, 640, 118, true);
			}
			if( tag == BTN_1 ){
				addClipSprite("home.png", BTN_1, 1145, 106, true);
			}

			if( tag == BTN_2 ){
				addClipSprite("next.png", BTN_2, 1145, 620, true);
			}else if( tag >= WORD_1 && tag <= (WORD_1+3) ){
				Sprite spr = getSpriteByTag(tag);
				if( spr != null ){
					spr.scale(1f);
				}
			}
		}
	}
	long keydown_time = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if( cankeydown == false  ){
			return true;
		}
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
		
		// Example: from WORD_1 at row 2, column 1, up gives row 1, column 1, which is SOUND_PLAY;
		// down gives a -1 border cell, so focus stays.
		int tag = current_map[r][c];
		//special case: when focus is on SOUND_PLAY, the next tag comes from getSpecialTag
		if( focus_tag == SOUND_PLAY ){
			tag = getSpecialTag(keyCode);
		}
		if( tag == -1 ) return;
		
		setItemFocus(focus_tag, false);
		focus_tag = tag;
		setItemFocus(focus_tag, true);
	}
	
	/**
	 * From SOUND_PLAY, left and down go to the first choice, right goes to the home button, and up
	 * returns -1 so focus stays.
	 */
	private int getSpecialTag(int keyCode){
		if( focus_tag == SOUND_PLAY ){
			if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				return WORD_1;
			}
			if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				return BTN_1;
			}
			if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				return WORD_1;
			}
		}
		return -1;		
	}
	
	private void processEnter(){
		if( focus_tag == BTN_2 ){	
			//next test
			audioMediaPlayer.stopSound(cur_sound_streamid);
			this.stopLongSoundMP();
			((TestActivity)context).nextTest();			
		}
		else if( focus_tag == BTN_1 ){
			audioMediaPlayer.stopSound(cur_sound_streamid);
			stopLongSoundMP();
			((Activity)context).onBackPressed();
		}
		else if( focus_tag == SOUND_PLAY ){
			startLearnSound();
		}
		else if( focus_tag >= WORD_1 && focus_tag <= (WORD_1+3) ){
			// Stops the character recording before the answer sound plays.
			this.longSoundMediaPlayer.stop(true);
			int idx = focus_tag - WORD_1;
			if( wchoice[idx] == word ){
				if( firstCorrect ){
					((TestActivity)context).addScore();
				}
				// Blocks keys while the answer picture shows; the next item is requested 1100 ms
				// later.
				cankeydown = false;				
				addSprite("hz_key"+ ((lesson-1)*5 + word+ (unit-1)*50) +".jpg", 
						WORD_FRAME, 640, 302, true);
				// Gives 0 or 1, picking one of two praise sounds.
				int z = (int)(Math.random()*10000%2);
				if( z == 0 ){
					audioMediaPlayer.playSound("yes1.mp3");
				}else{
					audioMediaPlayer.playSound("yes2.mp3");
				}
				new Handler().postDelayed(new Runnable() {
			          @Override
			          public void run() {
			        	  stopLongSoundMP();
			        	  ((TestActivity)context).nextTest();
			          }
			      }, 1100);
			}
			else{
				firstCorrect = false;
				int z = (int)(Math.random()*10000%2);
				if( z == 0 ){
					audioMediaPlayer.playSound("no1.mp3");
				}else{
					audioMediaPlayer.playSound("no2.mp3");
				}
			}
		}
	}


	@Override
	public void keyHomeClick(){
		audioMediaPlayer.stopSound(cur_sound_streamid);
		stopLongSoundMP();
		((Activity)context).onBackPressed();
	}
}
