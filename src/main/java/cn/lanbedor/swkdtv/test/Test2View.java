/*
 * Runs a listening quiz driven by remote-control (D-pad) keys: a question picture and four
 * candidate pictures are drawn as sprites, a word sound plays, and the player picks the matching
 * picture. start stores unit, lesson and word, sets the answering status and builds the sprites
 * through startWhenBitmapsReady and addLearnContext. onViewCreated then highlights the first
 * candidate and, one second later, plays the sound and unlocks keys. onKeyDown sends arrow keys to
 * processDirectKeyDown, which moves focus over current_map, and Enter to processEnter, which
 * scores or rejects the pick. addLearnContext writes no_beta and wchoice, which the sound and
 * answer check read later.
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

public class Test2View extends SpriteView {

	String TAG = Test2View.class.getSimpleName();
	
	final int WORD_FRAME = 50;
	final int BTN_1 = 101;
	final int BTN_2 = 102;
	final int SOUND_PLAY = 110;
	final int WORD_1 = 111;
	final int TAB_1 = 201;
	
	/**
	 * Focus grid indexed [row][column]; each cell holds the tag that gets focus there and -1 marks
	 * a border cell, so an arrow press that would leave the inner cells lands on -1 and is
	 * ignored, and the border keeps index ±1 inside the array.
	 */
	int[][] current_map = new int[][]{
			{-1,-1,-1,-1,-1,-1,-1},
			{-1,SOUND_PLAY,SOUND_PLAY,SOUND_PLAY,SOUND_PLAY,BTN_1,-1},
			{-1,WORD_1,WORD_1+1,WORD_1+2,WORD_1+3,BTN_2,-1},
			{-1,-1,-1,-1,-1,-1,-1},
	};
	
	/**
	 * Tag of the sprite that has focus; it must appear in current_map or arrow keys do nothing.
	 */
	int focus_tag;
	
	private int unit;
	private int lesson;
	private int word;
	private boolean prepack;
	private int tab;
	/**
	 * Word numbers (1 to 5) shown in the four candidate slots, in slot order; processEnter
	 * compares the focused slot's entry with word.
	 */
	private int[] wchoice;
	/**
	 * Picture variant (1 to 3) chosen for the question image; the sound file and the answer image
	 * use the same variant so they match the question.
	 */
	private int no_beta;
	
	/** sound stream id , used to stop sound , exp: word sound**/
	private int cur_sound_streamid = -1;
	
	/**
	 * Gates all key handling: false until the delayed task in onViewCreated runs, and set false
	 * again after a correct pick so no key is handled while the next test loads.
	 */
	private boolean cankeydown = false;
	
	/**
	 * Cleared on the first wrong pick, so a later correct pick adds no score.
	 */
	private boolean firstCorrect = true;
	
	public Test2View(Context context) {
		super(context);
	}
	
	/**
	 * Must run before the view is shown, since onViewCreated uses the focus_tag and sprites set up
	 * here.
	 */
	public void start(int unit, int lesson, int word , boolean prepack){
		super.start();
		this.unit = unit;
		this.lesson = lesson;
		this.prepack = prepack;
		this.word = word;
		this.tab = 4;
		//init current focus tag
		this.focus_tag = WORD_1;
		
		startWhenBitmapsReady();
		
		setFocusableInTouchMode(true);
	}
	
	private void startWhenBitmapsReady() {

		// STATUS_GAME_STARTED is the answering state that onKeyDown handles.
		this.status = STATUS_GAME_STARTED;
		
		// Background is added first so the buttons and pictures are drawn over it; each button is
		// added under its tag so setItemFocus can swap its image later.
		this.addSprite("main_bg", 0, 0, false);
		this.addClipSprite("home.png", BTN_1, 1145f, 106, true);
		this.addClipSprite("next.png", BTN_2, 1145f, 620, true);
		this.addClipSprite("learnvoice.png", SOUND_PLAY, 640, 118, true);
		
		addLearnContext();
	}
	/**
	 * Time of the last accepted key press while answering; onKeyDown drops presses within 200 ms
	 * of it.
	 */
	long keydown_time = 0;
	/**
	 * 播放学习声音
	 */
	private void startLearnSound() {
		if(audioMediaPlayer == null){
			return;
		}
		if(word > 5){
			return;
		}
		
		// Global word id with five words per lesson and fifty per unit, e.g. unit 2, lesson 3,
		// word 4 gives 4 + 10 + 50 = 64.
		int wordid = word+(lesson-1)*5 + (50*(unit-1));
		
		// Name joins the id and the question variant, e.g. id 64 with variant 2 gives
		// word64_2.mp3, so addLearnContext must have set no_beta first.
		String soundName = "word"+( wordid+"_"+no_beta )+".mp3";
		if(cur_sound_streamid!=-1){
			audioMediaPlayer.stopSound(cur_sound_streamid);
		}
		
		Log.i(TAG, "word:"+word+", play sound:"+soundName);
		// Bundled content is read from assets under u<unit>/, otherwise the same relative path
		// under the pack storage directory; the returned player is kept so it can be stopped
		// later.
		if(prepack){
			String filepath = "u"+unit+"/"+soundName;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromAsset(context, longSoundMediaPlayer, filepath);
		} else {
			//TODO play from cache and unpack
			String filepath = PackData.pack_storage+"/u"+unit+"/"+soundName;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromPath(context, longSoundMediaPlayer, filepath);
		}
	}
	
	private void addLearnContext(){
		if(word > 5){
			return;
		}
		firstCorrect = true;
		
		// Removes earlier candidate sprites so a rebuild leaves no stale tags behind.
		for(int i=0; i<4; i++){
			removeSpriteByTag(WORD_1+i);
		}
		
		int bg_wordid = word+(lesson-1)*5 + (50*(unit-1));
		String bg_filename = null;
		boolean fileok = false;
		
		int random_beta = 1;
		// Draws variant 1, 2 or 3 and retries until that question image is among the loaded
		// bitmaps.
		while(fileok == false) {
			//随机一个 1. 2. 3.
			random_beta = (int) (Math.random() * 100000f % 3+1);
			bg_filename = "word_que"+(bg_wordid)+"_"+random_beta+".jpg";
			if(bitmaps.get(bg_filename) != null){
				fileok = true;
			}
		}
		no_beta = random_beta;
		
		addSprite(bg_filename, WORD_FRAME, 640, 302, true);
		
		// 从 1~5 五个中挑选 四个不同树枝
		int[] result = new int[]{-1,-1,-1,-1};
		// The correct word goes into a random slot 0 to 3; the other slots are then filled from 1
		// to 5.
		int rannum = (int) (Math.random()*10000 % 4);
		result[rannum] = word;
		for(int i=0; i<result.length; i++){
			//如果result[i] = -1 那从i到3用随机数填充
			if(result[i] == -1){
				// Each empty slot keeps drawing 1 to 5 until it finds a value not yet in result,
				// so the four shown words are distinct, e.g. with word 3 in slot 2, slot 0 rejects
				// a draw of 3.
				boolean needRetry = true;
				while(needRetry){
					int cur = (int) (Math.random()*10000 % 5)+1;
					boolean hadIt = false;
					for(int j=0; j<result.length; j++){
						if(result[j] == cur){
							hadIt = true;
							break;
						}
					}
					if(hadIt == false){
						result[i] = cur;
						needRetry = false;
					}
				}
				
			}
			
		}
		
		
		wchoice = result;
		
		for(int i=0; i<4; i++){
			
			// Candidate picture uses the id formula with the slot's word; slots are 200 pixels
			// apart from x=338.
			String iconfile = "hz_quiz"+(wchoice[i]+(lesson-1)*5 + (50*(unit-1)))+".jpg";
			
			addSprite(iconfile, WORD_1+i, 338+200*i, 525, true);
		}
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setItemFocus(focus_tag, true);
		// After one second the word sound plays and keys unlock; until then onKeyDown swallows
		// every press.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startLearnSound();
				cankeydown = true;
			}
		}, 1000);
		
	}
	//true表示选中
	private void setItemFocus(int cur_fTag, boolean focus){
		if(focus){
			if(cur_fTag == SOUND_PLAY){
				this.addClipSprite("learnvoice_on.png", SOUND_PLAY, 640, 118, true);
			}
			if(cur_fTag == BTN_1){
				this.addClipSprite("home_on.png", BTN_1, 1145, 106, true);
			}
			if(cur_fTag == BTN_2){
				this.addClipSprite("next_on.png", BTN_2, 1145, 620, true);
			}
			else if(cur_fTag >= WORD_1 && cur_fTag <= WORD_1+3 ){
				Sprite spriteByTag = getSpriteByTag(cur_fTag);
				if(spriteByTag != null){
					spriteByTag.scale(1.2f);
				}
			}
			
		} else {
			if(cur_fTag == SOUND_PLAY){
				this.addClipSprite("learnvoice.png", SOUND_PLAY, 640, 118, true);
			}
			if(cur_fTag == BTN_1){
				this.addClipSprite("home.png", BTN_1, 1145, 106, true);
			}
			if(cur_fTag == BTN_2){
				this.addClipSprite("next.png", BTN_2, 1145, 620, true);
			}
			else if(cur_fTag >= WORD_1 && cur_fTag <= WORD_1+3 ){
				Sprite spriteByTag = getSpriteByTag(cur_fTag);
				if(spriteByTag != null){
					spriteByTag.scale(1.0f);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base handler sees every key first, and again at the end for keys not handled here.
		super.onKeyDown(keyCode, event);
		if(cankeydown == false){
			return true;
		}
		// Keys are ignored while a sprite action runs so focus and answers cannot change
		// mid-animation.
		if(actionManager.isActionRunning()){
			Log.i(TAG, "it is sprite action running");
			return true;
		}
		
		if(status == STATUS_GAME_STARTED ){
			long now = System.currentTimeMillis();
			// The timestamp is updated only for accepted presses, so a held key fires at most once
			// per 200 ms.
			if(now - keydown_time <= 200){
				return true;
			}
			keydown_time = now;
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				
				processEnter();
				
				return true;
			}
			if ( keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				
				processDirectKeyDown(keyCode);
				
				return true;
			}
			
			if ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				processDirectKeyDown(keyCode);
				
				return true;
			}
			
			if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				processDirectKeyDown(keyCode);
				return true;
			}
			
			if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				processDirectKeyDown(keyCode);
				
				return true;
			}
			
		}else if(status == STATUS_GAME_OVER){
			// Once the game is over, Enter or center closes the activity.
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
				((Activity)context).finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void processDirectKeyDown(int keyCode) {
		int from_x=-1;
		int from_y=-1;
		
		// break leaves only the inner loop, so the first matching column in the tag's row is used,
		// e.g. SOUND_PLAY is found at row 1, column 1.
		for(int i=0; i<current_map.length; i++){
			for(int j=0; j<current_map[i].length; j++){
				if(current_map[i][j] == focus_tag){
					from_x = i;
					from_y = j;
					break;
				}
			}
		}
		
		if(from_x == -1 || from_y == -1){
			return;
		}
		
		if ( keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			from_x--;
		}
		if ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			from_x++;
		}
		
		if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			from_y--;
		}
		if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			from_y++;
		}
		
		int new_tag = current_map[from_x][from_y];
		
		if(new_tag == -1){
			return;
		}
		
		// Moves off SOUND_PLAY are redirected: down reaches WORD_1 and stays WORD_1, while right
		// reaches another SOUND_PLAY cell and becomes BTN_1.
		if(focus_tag == SOUND_PLAY){
			new_tag = getSpecialTag(keyCode);
		}
		
		// Old focus is drawn plain before focus_tag changes, since setItemFocus acts only on the
		// tag it is given.
		setItemFocus(focus_tag, false);
		focus_tag = new_tag;
		setItemFocus(focus_tag, true);
		
		return;
	}

	private int getSpecialTag(int keyCode){
		if(focus_tag == SOUND_PLAY){
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				return WORD_1;
			}
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				return BTN_1;
			}
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				return WORD_1;
			}
		}
		return -1;
	}
	/**
	 * 按下确定处理事件
	 */
	private void processEnter() {
		
		// Both buttons stop the audio players before leaving the screen.
		if(focus_tag == BTN_2){
			//下一页
			
			audioMediaPlayer.stopSound(cur_sound_streamid);
			stopLongSoundMP();
			
			((TestActivity)context).nextTest();
		}
		else if(focus_tag == BTN_1){
			//上一页
			
			audioMediaPlayer.stopSound(cur_sound_streamid);
			stopLongSoundMP();
			((Activity)context).onBackPressed();
		}
		else if(focus_tag == SOUND_PLAY){
			startLearnSound();
		}
		else if(focus_tag >= WORD_1 && focus_tag <= WORD_1+3){
			
			// Stops the word sound before the feedback sound plays.
			longSoundMediaPlayer.stop(true);
			
			// Slot index from the focused tag, e.g. WORD_1+2 gives 2.
			int wid = focus_tag - WORD_1;
			if(wchoice[wid] == word){
				if(firstCorrect){
					((TestActivity)context).addScore();
				}
				
				// Keys stay locked until the next test takes over; the answer image replaces the
				// question image under WORD_FRAME with the same variant.
				cankeydown = false;
				int wordid = word+(lesson-1)*5 + (50*(unit-1));
				addSprite("word_key"+wordid+"_"+no_beta+".jpg", WORD_FRAME, 640, 302, true);
				if(( (int) (Math.random()*10000f%2) ==0)){
					audioMediaPlayer.playSound("yes1.mp3");
				} else {
					audioMediaPlayer.playSound("yes2.mp3");
				}
				
				// The delay lets the praise sound and answer image show before moving on.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						stopLongSoundMP();
						((TestActivity)context).nextTest();
					}
				}, 1100);
			}else {
				firstCorrect = false;
				if(( (int) (Math.random()*10000f%2) ==0)){
					audioMediaPlayer.playSound("no1.mp3");
				} else {
					audioMediaPlayer.playSound("no2.mp3");
				}
			}
			
		}
	}
	

	@Override
	public void keyHomeClick() {
		// The Home key leaves the same way as BTN_1.
		audioMediaPlayer.stopSound(cur_sound_streamid);
		stopLongSoundMP();
		((Activity)context).onBackPressed();
	}
}
