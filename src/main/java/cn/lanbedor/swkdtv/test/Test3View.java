/*
 * Runs a picture-matching quiz driven by D-pad keys: a question image sits above three candidate
 * pictures, a prompt sound plays, and the player picks the picture that fits. It follows the same
 * flow as the four-choice view: start sets state and builds sprites through startWhenBitmapsReady
 * and addLearnContext, onViewCreated highlights the first candidate and unlocks keys after one
 * second, and onKeyDown sends arrows to processDirectKeyDown and Enter to processEnter. Candidates
 * are identified by codes of word*10 plus picture variant, built in addLearnContext and kept in
 * wchoice, so processEnter compares codes rather than word numbers.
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

public class Test3View extends SpriteView {

	String TAG = Test3View.class.getSimpleName();
	
	final int WORD_FRAME = 50;
	final int BTN_1 = 101;
	final int BTN_2 = 102;
	final int SOUND_PLAY = 110;
	final int WORD_1 = 111;
	final int TAB_1 = 201;
	
	/**
	 * Focus grid [row][column] of sprite tags with -1 border cells; SOUND_PLAY spans three columns
	 * above the three candidates, with the buttons in column 4.
	 */
	int[][] current_map = new int[][]{
			{-1,-1,-1,-1,-1,-1,-1},
			{-1,SOUND_PLAY,SOUND_PLAY,SOUND_PLAY,BTN_1,-1},
			{-1,WORD_1,WORD_1+1,WORD_1+2,BTN_2,-1},
			{-1,-1,-1,-1,-1,-1,-1},
	};
	
	int focus_tag;
	
	private int unit;
	private int lesson;
	private int word;
	private boolean prepack;
	private int tab;
	/**3张图片的编码：word*10+图片编号*/
	private int[] wchoice;
	
	/**
	 * Variant (1 to 3) of the question image found; the correct candidate code is word*10 plus
	 * this value.
	 */
	private int ans_beta;
	
	/** sound stream id , used to stop sound , exp: word sound**/
	private int cur_sound_streamid = -1;
	
	/**
	 * Gates key handling: false until onViewCreated's delayed task runs, and false again after a
	 * correct pick.
	 */
	private boolean cankeydown = false;
	
	/**
	 * Cleared on the first wrong pick, so a later correct pick adds no score.
	 */
	private boolean firstCorrect = true;
	
	public Test3View(Context context) {
		super(context);
	}
	
	/**
	 * Must run before the view is shown, since onViewCreated uses the focus_tag and sprites set
	 * here.
	 */
	public void start(int unit, int lesson, int word , boolean prepack){
		super.start();
		
		this.unit = unit;
		this.lesson = lesson;
		this.prepack = prepack;
		this.word = word;
		this.tab = 5;
		//init current focus tag
		this.focus_tag = WORD_1;
		
		startWhenBitmapsReady();
		
		setFocusableInTouchMode(true);
	}
	
	private void startWhenBitmapsReady() {

		this.status = STATUS_GAME_STARTED;
		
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
		
		// Global word id, e.g. unit 1, lesson 2, word 3 gives 3 + 5 + 0 = 8 and the sound jz8.mp3;
		// unlike the question image, the sound name has no variant.
		int wordid = word+(lesson-1)*5 + (50*(unit-1));
		
		String soundName = "jz"+wordid+".mp3";
		if(cur_sound_streamid!=-1){
			audioMediaPlayer.stopSound(cur_sound_streamid);
		}
		
		Log.i(TAG, "word:"+word+", play sound:"+soundName);
		// Bundled content comes from assets under u<unit>/, otherwise the same path under the pack
		// storage directory.
		if(prepack){
			String filepath = "u"+unit+"/"+soundName;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromAsset(context, longSoundMediaPlayer, filepath);
		} else {
			//TODO play from cache and unpack
			String filepath = PackData.pack_storage+"/u"+unit+"/"+soundName;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromPath(context, longSoundMediaPlayer, filepath);
		}
	}
	
	/**
	 * 选出3张图片：正确答案随机放一个位置，
	 * 其余位置先用同一word的其他图片，不够再用其他word的图片
	 */
	private void addLearnContext(){
		if(word > 5){
			return;
		}
		for(int i=0; i<3; i++){
			removeSpriteByTag(WORD_1+i);
		}
		
		firstCorrect = true;
		
		int bg_wordid = word+(lesson-1)*5 + (50*(unit-1));
		String bg_filename = null;
		
		// Takes the lowest variant 1 to 3 whose question image is loaded; if none is loaded,
		// bg_filename stays as the variant 3 name and ans_beta is not updated.
		int j = 0;
		for(j=0; j<3; j++){
			int random_beta = j + 1;
			bg_filename = "jz_que"+(bg_wordid)+"_"+random_beta+".jpg";
			if(bitmaps.get(bg_filename) != null){
				ans_beta = random_beta;
				break;
			}
		}
		
		addSprite(bg_filename, WORD_FRAME, 645, 350, true);
		
		String[] pics = new String[3];
		int[] picsTags = new int[]{-1,-1,-1};
		// The correct picture goes into a random slot 0 to 2, e.g. word 3 with variant 2 gets code
		// 32.
		int rannum = (int) ((Math.random()*10000)%3);
		
		picsTags[rannum] = word*10+ans_beta;
		pics[rannum] = "word_quiz"+bg_wordid+"_"+ans_beta+".jpg";
		
		//放入第二张
		for(int k=0; k<picsTags.length; k++) {
			if(picsTags[k] == -1){
				int ti=0;
				boolean quitFlag = false;
				for(ti=0; ti<3; ti++){
					int quizBeta = ti+1;
					String filename = "word_quiz"+bg_wordid+"_"+quizBeta+".jpg";
					boolean hadIt = bitmaps.get(filename) != null;
					if(hadIt){
						boolean isSame = false;
						int cur_code = word*10+quizBeta;
						for(int wi=0; wi<picsTags.length; wi++){
							if(cur_code == picsTags[wi]){
								isSame = true;
								break;
							}
						}
						if(isSame == false){
							//找到了1张能用的向量
							picsTags[k] = cur_code;
							pics[k] = filename;
							quitFlag = true;
						}
					}
					
					//已经找到了
					if(quitFlag){
						break;
					}
				}
			}
		}
		
		//放入第三张
		int otherword = 1;
		// Second pass: slots still empty draw another word from 1 to 5 and take its lowest loaded,
		// unused variant; a slot stays -1 if that word has no loaded picture.
		for(int k=0; k<picsTags.length; k++) {
			if(picsTags[k] == -1){
				boolean wordok = false;
				//挑一个与word不同的
				while(wordok == false){
					otherword = (int) (Math.random()*10000f%5+1);
					if(otherword != word){
						wordok = true;
					}
				}
				int wordid = otherword+(lesson-1)*5 + (50*(unit-1));
				
				boolean quitFlag = false;
				for(int i=0; i<3; i++){
					int quizBeta = i+1;
					String filename = "word_quiz"+wordid+"_"+quizBeta+".jpg";
					boolean hadIt = bitmaps.get(filename) != null;
					if(hadIt){
						boolean isSame = false;
						int cur_code = otherword*10+quizBeta;
						for(int wi=0; wi<picsTags.length; wi++){
							if(cur_code == picsTags[wi]){
								isSame = true;
								break;
							}
						}
						if(isSame == false){
							//找到了1张能用的
							picsTags[k] = cur_code;
							pics[k] = filename;
							quitFlag = true;
						}
					}
					
					//已经找到了
					if(quitFlag){
						break;
					}
				}
			}
		}
		
		//放入第四张
		for(int k=0; k<picsTags.length; k++) {
			if(picsTags[k] == -1){
				int recword = 1;
				boolean wordok = false;
				//挑一个与word不同的
				while(wordok == false){
					recword = (int) (Math.random()*10000f%5+1);
					if((recword != word) && otherword != recword){
						wordok = true;
					}
				}
				int wordid = recword+(lesson-1)*5 + (50*(unit-1));
				
				boolean quitFlag = false;
				for(int i=0; i<3; i++){
					int quizBeta = i+1;
					String filename = "word_quiz"+wordid+"_"+quizBeta+".jpg";
					boolean hadIt = bitmaps.get(filename) != null;
					if(hadIt){
						boolean isSame = false;
						int cur_code = recword*10+quizBeta;
						for(int wi=0; wi<picsTags.length; wi++){
							if(cur_code == picsTags[wi]){
								isSame = true;
								break;
							}
						}
						if(isSame == false){
							//找到了1张能用的
							picsTags[k] = cur_code;
							pics[k] = filename;
							quitFlag = true;
						}
					}
					
					//已经找到了
					if(quitFlag){
						break;
					}
				}
			}
		}
		
		// Codes in slot order; a slot that found no picture keeps -1, which never equals the
		// answer code.
		wchoice = picsTags;
		
		Log.i(TAG, "result:"+wchoice[0]+","+wchoice[1]+","+wchoice[2]+","+pics[0]+","+pics[1]+","+pics[2]);
		
		for(int i=0; i<3; i++){
			
			String iconfile = pics[i];
			
			// Three candidates 266 pixels apart from x=374, tagged WORD_1 to WORD_1+2.
			addSprite(iconfile, WORD_1+i, 374+266*i, 548, true);
		}
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setItemFocus(focus_tag, true);
		// After one second the prompt sound plays and keys unlock; until then onKeyDown swallows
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
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
				((Activity)context).finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void processDirectKeyDown(int keyCode) {
		int from_x=-1;
		int from_y=-1;
		
		// break leaves only the inner loop, so the first matching column in the row is used, e.g.
		// SOUND_PLAY at row 1, column 1.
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
		
		// The -1 border keeps this index in range for moves from inner cells.
		int new_tag = current_map[from_x][from_y];
		
		if(new_tag == -1){
			return;
		}
		
		// Moves off SOUND_PLAY are redirected: down becomes WORD_1 and right, which lands on
		// another SOUND_PLAY cell, becomes BTN_1.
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
			// Stops the prompt sound before the feedback sound plays.
			longSoundMediaPlayer.stop(true);
			
			int wid = focus_tag - WORD_1;
			// The whole code must match, so another picture of the correct word counts as wrong,
			// e.g. answer 32 rejects a slot holding 31.
			if(wchoice[wid] == word*10+ans_beta){
				if(firstCorrect){
					((TestActivity)context).addScore();
				}
				
				audioMediaPlayer.stopSound(cur_sound_streamid);
				// Keys stay locked until the next test takes over; the answer image name has no
				// variant, unlike the question image.
				cankeydown = false;
				addSprite("jz_key"+ (word+(lesson-1)*5 + (50*(unit-1))) +".jpg", WORD_FRAME, 645, 350, true);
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
				// Marks the question as missed so a later correct pick does not score, then plays
				// one of two wrong-answer sounds at random.
				firstCorrect = false;
				audioMediaPlayer.stopSound(cur_sound_streamid);
				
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
