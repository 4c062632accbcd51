/*
 * Shows the five words of one lesson one at a time and plays each word's five sounds in a timed
 * chain, driven by a TV remote. start sets the unit, lesson and focus, builds the background, six
 * tab images and three buttons, then calls addLearnContext. addLearnContext draws the current word
 * and starts startLearnSound, which reschedules itself through handler_learn until learn_step
 * passes 5. Key presses go through onKeyDown, which moves focus on btn_map via
 * processDirectKeyDown or acts on the focused button in processEnter. Every path that changes word
 * or leaves the view first removes the pending runnable_learn, so no stale step fires.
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

public class Section1View extends SpriteView{
	
	String TAG = Section1View.class.getSimpleName();
	
	final int BTN_1 = 101;//HOME
	final int BTN_2 = 102;//下一步
	final int BTN_3 = 103;//上一步
	
	//张数
	final int C_1 = 111;
	final int C_2 = 112;
	final int C_3 = 113;
	final int C_4 = 114;
	final int C_5 = 115;
	final int C_6 = 116;
	
	//学习环节
	final int TAB_1 = 201;
	
	//所在课程
	private int unit;
	private int lesson;
	
	//在本课的第几个单词
	private int word;//[1,5]
	
	//本单词学习环节
	private int learn_step;
	
	//所在第几个学习tab
	private int tab;
	
	private boolean prepack;

	public Section1View(Context context) {
		super(context);
	}
	
	/**
	 * Must run before the view handles keys: it sets current_map and focus_tag, which setItemFocus
	 * and processDirectKeyDown read, and resets word to 1 so each start begins at the lesson's
	 * first word.
	 */
	public void start(int _unit, int _lesson, boolean myprepack){
		super.start();
		this.unit = _unit;
		this.lesson = _lesson;
		//在本课的第1个单词
		this.word = 1;
		//在学习的1个Tab
		this.tab = 1;
		this.prepack = myprepack;
		current_map = btn_map;
		focus_tag = BTN_2;
		startWhenBitmapsReady();
		this.setFocusableInTouchMode(true);
	}
	
	private void startWhenBitmapsReady(){
		status = STATUS_GAME_STARTED;
		
		addSprite("main_bg", 0, 0, false);
		
		// Six tab images stack 35 px apart from y 114 (i = 2 gives y 184); the one matching tab,
		// always 1 here, uses its _in variant.
		for(int i=0; i<6; i++){
			String clip_image = "learnstep" + (i+1) + ".png";
			if(i+1 == tab){
				clip_image = "learnstep" + tab +"_in.png";
			}
			addClipSprite(clip_image,TAB_1+i,141, 114+35*i, true);
		}
		
		addClipSprite("home.png",BTN_1,1145, 106, true);
		addClipSprite("next.png",BTN_2,1145, 620, true);
		addClipSprite("prev.png",BTN_3,1145, 500, true);
		
		addLearnContext();
	}
	
	private void addLearnContext(){
		
		for(int i=0; i<6; i++){
			// Clears tags C_1..C_6 so that the previous word's six sprites never stay
			// under the new ones.
			removeSpriteByTag(C_1+i);
		}
		
		// When word is outside 1 to 5, the card area is left empty after the removal above.
		if(word > 5){
			return;
		}
		
		if(word<1){
			return;
		}
		
		// The previous-word button is hidden on the first word, so checkTagVisible and
		// setItemFocus treat it as unfocusable.
		Sprite sprite_up = getSpriteByTag(BTN_3);
		if(word==1){
			sprite_up.setVisible(false);
		}else{
			sprite_up.setVisible(true);
		}
		
		//获取当前张数在整册中位置
		learn_step = 1;
		// w is the word's index across the whole book, with 50 words per unit and 5 per lesson:
		// unit 2, lesson 3, word 4 gives 50 + 10 + 4 = 64 and loads red64.jpg, pic64.jpg and so
		// on.
		int w = (lesson-1) * 5 + word + (unit-1) * 50;
		addSprite("red"+w+".jpg", C_1, 448, 235, true);
		addSprite("pic"+w+".jpg", C_2, 836, 235, true);
		addSprite("word"+w+"_1.jpg", C_3, 420, 460, true);
		addSprite("word"+w+"_2.jpg", C_4, 640, 460, true);
		addSprite("word"+w+"_3.jpg", C_5, 860, 460, true);
		addSprite("jz"+w+".jpg", C_6, 655, 596, true);
		
		// Focus returns to the next button for every new word, so any other button's highlight
		// must already be cleared by the caller.
		focus_tag = BTN_2;
		setItemFocus(focus_tag, true);
		
		startLearnSound();
	}
	
	/**
	 * Plays step learn_step of the current word, then schedules itself after that step's delay;
	 * steps 1 to 5 play the hz, word_1, word_2, word_3 and jz sounds, waiting 2000, 2200, 2200,
	 * 3000 and 4000 ms.
	 */
	private void startLearnSound(){
		
		if(learn_step>5){
			return;
		}
		
		int w = (lesson-1) * 5 + word + (unit-1) * 50;
		
		String soundname = null;
		int time = 1000;
		if(learn_step==1){
			soundname = "hz" + w +".mp3";
			time = 2000;
		}else if(learn_step==2){
			soundname = "word" + w +"_1"+".mp3";
			time = 2200;
		}else if(learn_step==3){
			soundname = "word" + w +"_2"+".mp3";
			time = 2200;
		}else if(learn_step==4){
			soundname = "word" + w +"_3"+".mp3";
			time = 3000;
		}else if(learn_step==5){
			soundname = "jz" + w +".mp3";
			time = 4000;
		}
		
		Log.i(TAG, "learn_step:"+learn_step+", play sound:"+soundname+", delay:"+time);
		
		// prepack reads from the app assets under u<unit>/, otherwise from the same layout under
		// PackData.pack_storage.
		if(prepack){
			String path = "u"+unit+"/"+soundname;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromAsset(context, longSoundMediaPlayer, path);
		}else{
			String path = PackData.pack_storage + "/u"+unit+"/" + soundname;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromPath(context, longSoundMediaPlayer, path);
		}
		
		// When no player comes back, the step is skipped at once instead of waiting; the
		// learn_step > 5 check above ends this recursion after at most five calls.
		if(longSoundMediaPlayer==null){
			learn_step++;
			Log.i(TAG, "run learn_step:"+learn_step);
			startLearnSound();
			return;
		}
		
		// Each step stores a new Handler and Runnable in the fields, so removeCallbacks elsewhere
		// cancels the latest pending step.
		handler_learn = new Handler();
		runnable_learn = new Runnable() {
			@Override
			public void run() {
				learn_step++;
				Log.i(TAG, "run learn_step:"+learn_step);
				startLearnSound();
			}
		};
		handler_learn.postDelayed(runnable_learn, time);
	}
	
	@Override
	public void onViewCreated(){
		super.onViewCreated();
		setItemFocus(BTN_2, true);
	}
	
	Handler handler_learn;
	Runnable runnable_learn;
	
	/**
	 * Focus grid in on-screen order from the top: home, previous, next. The ring of -1 cells keeps
	 * every one-step move from the middle column inside the array and marks that move as a dead
	 * end.
	 */
	int[][] btn_map = {//地图
			{-1,-1,-1},
			{-1,BTN_1,-1},
			{-1,BTN_3,-1},
			{-1,BTN_2,-1},
			{-1,-1,-1},
	};
	
	/**
	 * Redraws a button with its highlighted or normal image under the same tag and position;
	 * hidden or absent sprites are left alone, which lets focus pass over the hidden previous
	 * button.
	 */
	private void setItemFocus(int tag, boolean focus){
		
		Sprite sprite = getSpriteByTag(tag);
		
		if(sprite==null)
			return;
		
		if(!sprite.isVisible()){
			return;
		}
		
		if(current_map==btn_map){
			if(focus){
				if(tag==BTN_1){
					addClipSprite("home_on.png",BTN_1,1145, 106, true);
				}
				if(tag==BTN_2){
					addClipSprite("next_on.png",BTN_2,1145, 620, true);
				}
				if(tag==BTN_3){
					addClipSprite("prev_on.png",BTN_3,1145, 500, true);
				}
			}else{
				if(tag==BTN_1){
					addClipSprite("home.png",BTN_1,1145, 106, true);
				}
				if(tag==BTN_2){
					addClipSprite("next.png",BTN_2,1145, 620, true);
				}
				if(tag==BTN_3){
					addClipSprite("prev.png",BTN_3,1145, 500, true);
				}
			}
		}
	}
	
	int[][] current_map;
	int focus_tag;
	
	long keydown_time = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		
		if(actionManager.isActionRunning()){
			Log.i(TAG, "it is sprite action running");
			return true;
		}
		
		if(status==STATUS_GAME_STARTED){
		long now = System.currentTimeMillis();
		// Presses within 200 ms of the last accepted one are swallowed, so a held key does not
		// skip several words.
		if(now-keydown_time<=200){
			return true;
		}
		keydown_time = now;
		// HOME has no return here, so after onBackPressed it falls through the checks below and
		// ends in super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_HOME){
			if(handler_learn!=null&&runnable_learn!=null){
				handler_learn.removeCallbacks(runnable_learn);
			}
			((Activity)this.context).onBackPressed();
		}
		if(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
			processEnter();
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
			processDirectKeyDown(keyCode);
			return true;
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
			processDirectKeyDown(keyCode);
			return true;
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			processDirectKeyDown(keyCode);
			return true;
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			processDirectKeyDown(keyCode);
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			if(handler_learn!=null&&runnable_learn!=null){
				handler_learn.removeCallbacks(runnable_learn);
			}
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Finds focus_tag in current_map, steps one cell in the pressed direction and moves focus
	 * there; a -1 cell leaves focus unchanged.
	 */
	private void processDirectKeyDown(int direct){
		int current_x = -1;
		int current_y = -1;
		for(int i=0; i<current_map.length; i++){
			for(int j=0; j<current_map[i].length; j++){
				if(current_map[i][j]==focus_tag){
					current_x = i;
					current_y = j;
					break;
				}
			}
		}
		if(current_x==-1||current_y==-1){
			return;
		}
		if(direct==KeyEvent.KEYCODE_DPAD_UP){
			current_x--;
		}
		if(direct==KeyEvent.KEYCODE_DPAD_DOWN){
			current_x++;
		}
		if(direct==KeyEvent.KEYCODE_DPAD_LEFT){
			current_y--;
		}
		if(direct==KeyEvent.KEYCODE_DPAD_RIGHT){
			current_y++;
		}
		
		int next_tag = current_map[current_x][current_y];
		if(next_tag==-1){
			return;
		}
		
		// A hidden target is skipped by moving focus onto it and repeating the same move: on word
		// 1, UP from next lands on the hidden previous button, then reaches home.
		boolean visible = checkTagVisible(next_tag);
		if(!visible){
			setItemFocus(focus_tag,false);
			
			focus_tag = next_tag;
			
			processDirectKeyDown(direct);
		}else{
			setItemFocus(focus_tag,false);
			
			focus_tag = next_tag;
			
			setItemFocus(focus_tag,true);
		}
	}
	
	
	private boolean checkTagVisible(int tag){
		Sprite sprite = getSpriteByTag(tag);
		if(sprite==null){
			return false;
		}else if(sprite.isVisible()){
			return true;
		}
		return false;
	}
	
	
	private void processEnter(){
		
		if(current_map==btn_map){
			if(focus_tag==BTN_2){
				// The pending step is cancelled first so the old word's chain cannot keep
				// advancing learn_step over the new word.
				if(handler_learn!=null&&runnable_learn!=null){
					handler_learn.removeCallbacks(runnable_learn);
				}
				// Next advances to the following word; after the fifth it stops the sound and
				// hands over to section 2 through ClassActivity.
				if(word<5){
					word++;
					addLearnContext();
				}else{
					this.stopLongSoundMP();
					((ClassActivity)this.context).startSection2();
				}
			}else if(focus_tag==BTN_3){
				if(handler_learn!=null&&runnable_learn!=null){
					handler_learn.removeCallbacks(runnable_learn);
				}
				if(word>1){
					word--;
					// addLearnContext moves focus to the next button, so the previous button's
					// highlight is cleared here first; otherwise two buttons would look focused.
					setItemFocus(focus_tag,false);
					addLearnContext();
				}
			}else if(focus_tag==BTN_1){
				if(handler_learn!=null&&runnable_learn!=null){
					handler_learn.removeCallbacks(runnable_learn);
				}
				((Activity)this.context).onBackPressed();
			}
		}
		
	}

	@Override
	public void keyHomeClick() {
		if(handler_learn!=null&&runnable_learn!=null){
			handler_learn.removeCallbacks(runnable_learn);
		}
		((Activity)this.context).onBackPressed();
	}
}
