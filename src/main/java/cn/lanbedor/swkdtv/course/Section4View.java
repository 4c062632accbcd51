/*
 * Runs the fourth learning step of a lesson. For each of five words it shows one of three question
 * pictures with its matching voice clip and four picture choices, and it scores a word only when
 * the first pick is right. start sets the unit, lesson, first focus and clip source and draws the
 * step tabs, buttons and first question. onViewCreated waits 1.5 s before playing the clip and
 * accepting keys. Arrow keys move focus through current_map, and Enter answers, replays, skips or
 * leaves through processEnter; after the fifth word ClassActivity is asked to start section 5.
 */
package cn.lanbedor.swkdtv.course;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.lanbedor.swkdtv.base.ReplayMediaPlayer;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;

public class Section4View extends SpriteView {
	String TAG = Section4View.class.getSimpleName();
	
	/**
	 * Tag of the central frame, which shows the question picture and then the answer picture of
	 * the same variant.
	 */
	final int WORD_FRAME = 50;
	
	final int BTN_1 = 101;
	final int BTN_2 = 102;
	
	final int SOUND_PLAY = 110;
	final int WORD_1 = 111;
	
	
	/**
	 * Base tag for the six step tabs, 201 to 206.
	 */
	final int TAB_1 = 201;
	
	private int unit;
	private int lesson;
	
	/**
	 * Current word within the lesson, from 1 to 5.
	 */
	private int word;
	private int tab;
	
	/**
	 * Word numbers 1 to 5 in the four choice slots, indexed by focus_tag - WORD_1.
	 */
	private int[] wchoice;
	/**
	 * Reset for each word and cleared on a wrong pick, so only a correct first attempt adds to the
	 * score.
	 */
	private boolean firstCorrect;
	
	/**
	 * Question variant 1 to 3 picked in addLearnContext; a word's question picture, voice clip and
	 * answer picture all use it.
	 */
	private int no_beta;
	
	/**
	 * True reads clips from the app assets under "u<unit>/"; false reads them from
	 * PackData.pack_storage.
	 */
	private boolean prepack;
	
	// 在课程中的位置(row, col) 值代表可以到达的tag
	int[][] current_map = {
			{-1, -1, -1, -1, -1, -1, -1}, 
			{-1, SOUND_PLAY, SOUND_PLAY, SOUND_PLAY, SOUND_PLAY, BTN_1, -1}, 
			{-1, WORD_1, WORD_1 + 1, WORD_1 + 2, WORD_1 + 3, BTN_2, -1}, 
			{-1, -1, -1, -1, -1, -1, -1},
	};

	/**
	 * Tag of the focused item, found in current_map when an arrow key moves focus.
	 */
	int focus_tag;
	
	public Section4View(Context context) {
		super(context);
		cankeydown = false;
		firstCorrect = true;
	}
	
	public void start(int unit, int lesson, boolean isNew, boolean prepack){
		super.start();
		this.unit = unit;
		this.lesson = lesson;
		this.prepack = prepack;
		
		this.word = 1;
		this.tab = 4;
		
		// isNew puts the first focus on the next button rather than on the first choice.
		if (isNew){
			focus_tag = BTN_2;
		} else {
			focus_tag = WORD_1;
		}
		
		startWhenBitmapsReady();
		
		setFocusableInTouchMode(true);
	}
	
	private void startWhenBitmapsReady() {
		status = STATUS_GAME_STARTED;
		
		addSprite("main_bg", 0, 0,false);
		for (int i=0; i<6; i++){
			String stepN = "learnstep" + (i+1) +".png";
			// Only tab 4 gets the "_in" image; the tabs stand 35 px apart from y = 114.
			if ((i+1) == tab){
				stepN = "learnstep" + tab +"_in.png";
			}
			addClipSprite(stepN, TAB_1 + i, 141f, 114f+35*i, true);
		}
		addClipSprite("home.png", BTN_1, 1145f, 106f, true);
		addClipSprite("next.png", BTN_2, 1145f, 620f, true);
		addClipSprite("learnvoice.png", SOUND_PLAY, 640f, 118f, true);
		

		addLearnContext();
	}
	

	private int cur_sound_streamid = -1;
	private void startLearnSound() {
		if (word > 5) return;
		
		int word_id = (lesson-1)*5 + word + (unit-1)*50;
		// Relies on the variant already chosen in addLearnContext, e.g. unit 1, lesson 2, word 3
		// with variant 2 gives 5 + 3 = 8 and "word8_2.mp3".
		String soundfile = "word" + word_id + "_" + no_beta + ".mp3";
		
		if (cur_sound_streamid != -1) audioMediaPlayer.stopSound(cur_sound_streamid);
		Log.i(TAG, "word:" + word + ", play sound:" + soundfile);
		if (prepack){
			soundfile = "u"+unit + "/" + soundfile;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromAsset(context, longSoundMediaPlayer, soundfile);
		} else {
			soundfile = PackData.pack_storage + "/u"+unit + "/" + soundfile;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromPath(context, longSoundMediaPlayer, soundfile);
		}
		
	}
	

	private void addLearnContext(){
		if (word > 5) return;
		
		// build the choice
		firstCorrect = true;
		
		for (int i=0; i<4; i++){
			removeSpriteByTag(WORD_1 + i);
		}
		
		int word_id = (lesson-1)*5 + word + (unit-1)*50; 
		String imagename = null;
		boolean found = false;
		// pick a random question variant that has a loaded image
		while (!found){
			no_beta = (int)((Math.random()*100000)%3) + 1;
			imagename = "word_que" + word_id + "_" + no_beta + ".jpg";
			if (bitmaps.get(imagename) != null) found = true;
		}
		// Replaces the previous word's answer picture in the frame.
		addSprite(imagename, WORD_FRAME, 640f, 302f, true);
		
		int[] choice = {-1, -1, -1, -1};
		// pick one to be the word position
		int fixp = (int)((Math.random()*10000)%4);
		choice[fixp] = word;
		
		// fill the other positions with distinct wrong choices
		for (int i=0; i<choice.length; i++){
			if (choice[i] != -1)continue;
			boolean _found = false;
			int idx = -1;
			while (!_found){
				_found  = true;
				// Retries numbers 1 to 5 until one is not yet used, so the four choices are
				// distinct words of the lesson.
				idx = (int)((Math.random()*10000)%5) + 1;
				for (int ii=0; ii<choice.length; ii++){
					if (choice[ii] == idx){
						_found = false;
						break;
					}
				}
			}
			choice[i] = idx;
		}
		this.wchoice = choice;
		
		for (int i=0; i<4; i++){
			// Choice pictures use the same course-wide numbering, e.g. unit 2, lesson 1, choice 4
			// gives "hz_quiz54.jpg"; they are placed 200 px apart from x = 338.
			String images = "hz_quiz" + ((lesson -1)*5+wchoice[i]+ (unit-1) * 50) + ".jpg";
			addSprite(images, WORD_1 + i, 338+200*i, 525f, true);
		}
	}
	
	
	/**
	 * Keeps keys ignored until the first clip starts and while a solved word waits to advance.
	 */
	private boolean cankeydown;
	/**
	 * Time of the last accepted key, used for the 200 ms debounce.
	 */
	long keydown_time;
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		// Highlights the starting focus chosen in start; the delayed task then plays the clip and
		// unblocks keys after 1500 ms.
		setItemFocus(focus_tag, true);
		// auto start sound
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				startLearnSound();
				cankeydown = true;
			}}, 1500);
	}
	
	private void setItemFocus(int tag, boolean focus){
		if (focus){
			if (tag == SOUND_PLAY){
				addClipSprite("learnvoice_on.png", SOUND_PLAY, 640f, 118f, true);
			}
			if (tag == BTN_1){
				addClipSprite("home_on.png", BTN_1, 1145f, 106f, true);
			}
			// Choices show focus by growing to 1.2x rather than by a swapped image.
			if (tag == BTN_2){
				addClipSprite("next_on.png", BTN_2, 1145f, 620f, true);
			} else if (tag>=WORD_1 && tag<=WORD_1+3){

				Sprite s = getSpriteByTag(tag);
				if (s != null) s.scale(1.2f);
			}
		} else {
			if (tag == SOUND_PLAY){
				addClipSprite("learnvoice.png", SOUND_PLAY, 640f, 118f, true);
			}
			if (tag == BTN_1){
				addClipSprite("home.png", BTN_1, 1145f, 106f, true);
			}
			if (tag == BTN_2){
				addClipSprite("next.png", BTN_2, 1145f, 620f, true);
			} else if (tag>=WORD_1 && tag<=WORD_1+3){

				Sprite s = getSpriteByTag(tag);
				if (s != null) s.scale(1.0f);
			}
		}
		
	}
	

	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		// The base handler sees every key, including those dropped below.
		super.onKeyDown(keycode, keyevent);
		if (!cankeydown) return true;
		
		if (this.actionManager.isActionRunning()){
			Log.i(TAG, "it is sprite action running");
			return true;
		}
		if (status == STATUS_GAME_STARTED){
			long eventtime = System.currentTimeMillis();
			// Keys within 200 ms of the last accepted one are dropped without updating
			// keydown_time.
			if (eventtime - keydown_time <= 200) return true;
			keydown_time = eventtime;
			
			// No return here, so HOME also falls through to the base handler at the end.
			if (keycode == KeyEvent.KEYCODE_HOME){
				audioMediaPlayer.stopSound(cur_sound_streamid);
				
				((Activity)context).onBackPressed();
			}
			if (((keycode == KeyEvent.KEYCODE_DPAD_CENTER) || (keycode== KeyEvent.KEYCODE_ENTER))){
				processEnter();
				return true;
			}
			if (keycode==KeyEvent.KEYCODE_DPAD_UP){
				processDirectKeyDown(keycode);
				return true;
			}
			if (keycode==KeyEvent.KEYCODE_DPAD_DOWN){
				processDirectKeyDown(keycode);
				return true;
			}
			if (keycode==KeyEvent.KEYCODE_DPAD_LEFT){
				processDirectKeyDown(keycode);
				return true;
			}
			if (keycode==KeyEvent.KEYCODE_DPAD_RIGHT){
				processDirectKeyDown(keycode);
				return true;
			}
			
		} else if (status == STATUS_GAME_OVER){
			if (((keycode == KeyEvent.KEYCODE_DPAD_CENTER) || (keycode== KeyEvent.KEYCODE_ENTER))){
				((Activity)this.context).finish();
			}
		}
		
		return super.onKeyDown(keycode, keyevent);
	}
	
	private void processDirectKeyDown(int keycode) {
		// DIRECTION KEY DOWN
		int ii=-1, jj=-1;
		// Finds the cell of focus_tag; SOUND_PLAY fills row 1 columns 1 to 4 and resolves to
		// column 1 because the inner break takes the first match.
		for (int i=0; i<current_map.length; i++){
			for (int j=0; j<current_map[i].length; j++){
				if (current_map[i][j] == focus_tag){
					ii = i;
					jj = j;
					break;
				}
			}
		}
		if (ii==-1 || jj==-1) return;
		
		if (keycode == KeyEvent.KEYCODE_DPAD_UP) ii--;
		if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) ii++;
		if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) jj--;
		if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) jj++;
		
		// The -1 border around the grid keeps the moved index in range and makes edge moves end at
		// the check below.
		int tag = current_map[ii][jj];
		// no tag in this position, return to not change
		if (tag == -1) return;
		
		// if current focus is special, try find a special to go to
		if (focus_tag == SOUND_PLAY){
			tag = getSpecialTag(keycode);
		}
		
		
		setItemFocus(focus_tag, false);
		focus_tag = tag;
		setItemFocus(focus_tag, true);
	}
	
	private int getSpecialTag(int keycode){
		// SOUND_PLAY
		if (focus_tag == SOUND_PLAY){
			if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) return WORD_1;
			if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) return BTN_1;
			if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) return WORD_1;
		}
		return -1;
	}
	
	private void processEnter() {
		if (focus_tag == BTN_2){
			audioMediaPlayer.stopSound(cur_sound_streamid);
			
			// Skipping a word gives no score; after the fifth word it calls stopLongSoundMP and
			// asks ClassActivity for section 5.
			if (word < 5){
				word++;
				this.addLearnContext();
				setItemFocus(focus_tag, false);
				focus_tag = WORD_1;
				setItemFocus(focus_tag, true);
				startLearnSound();
			} else {
				// 完成lesson学习
				stopLongSoundMP();
				((ClassActivity)context).startSection5(false);
			}
		} else if (focus_tag == BTN_1){
			audioMediaPlayer.stopSound(cur_sound_streamid);
			((Activity)this.context).onBackPressed();
		} else if (focus_tag == SOUND_PLAY){
			this.startLearnSound();
		} else if (focus_tag >= WORD_1 && focus_tag <= WORD_1 + 3){
			// Cuts the question clip before the feedback sound plays.
			longSoundMediaPlayer.stop(true);
			
			
			int idx = focus_tag - WORD_1;
			if (wchoice[idx] == word){
				// add score
				if (this.firstCorrect){
					((ClassActivity)(this.context)).addScore();
				}
				
				// Blocks keys during the 1100 ms before the next word, so one answer cannot score
				// twice.
				cankeydown = false;
				// show the answer image
				String imagename1 = "word_key" + ((lesson-1)*5+word + (unit-1)*50) + "_" + no_beta + ".jpg";
				addSprite(imagename1, WORD_FRAME, 640f, 302f, true);
				
				// play voice of correct
				int rand = (int)((Math.random() * 10000) % 2);
				if (rand == 0){
					audioMediaPlayer.playSound("yes1.mp3");
				}else {
					audioMediaPlayer.playSound("yes2.mp3");
				}
				
				// slide to next
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						// next page
						if (word < 5){
							// Keys come back only when another word follows.
							cankeydown = true;
							word++;
							addLearnContext();
							setItemFocus(focus_tag, false);
							focus_tag = WORD_1;
							setItemFocus(focus_tag, true);
							startLearnSound();
						} else {
							stopLongSoundMP();
							((ClassActivity)context).startSection5(false);
						}
					}}, 1100);
			} else {
				// A wrong pick forfeits the score for this word but leaves the question open.
				this.firstCorrect = false;
				int rand = (int)((Math.random() * 10000) % 2);
				if (rand == 0){
					audioMediaPlayer.playSound("no1.mp3");
				} else {
					audioMediaPlayer.playSound("no2.mp3");
				}
			}
		}
	}
	
	
	@Override
	public void keyHomeClick(){
		audioMediaPlayer.stopSound(cur_sound_streamid);
		
		((Activity)this.context).onBackPressed();
	}
}
