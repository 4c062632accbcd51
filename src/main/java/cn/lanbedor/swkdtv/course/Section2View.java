/*
 * Replays the five words of a lesson as scaled picture cards, playing each word's hz sound and
 * pulsing its card every 3000 ms, then moves on to section 3. start sets unit, lesson and focus
 * and lays out the tabs, two buttons and all cards. onViewCreated then waits 1500 ms and calls
 * startLearnSound, which reschedules itself through handler_learn until word passes 5. The HOME
 * key, keyHomeClick and both buttons cancel runnable_learn and destroy the action manager before
 * leaving.
 */
package cn.lanbedor.swkdtv.course;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.lanbedor.swkdtv.base.ReplayMediaPlayer;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.action.ScaleTo;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;

public class Section2View extends SpriteView{

	String TAG = Section2View.class.getSimpleName();
	
	final int BTN_1 = 101;//HOME
	final int BTN_2 = 102;//NEXT
	
	//张数
	final int C_1 = 111;
	
	//学习环节
	final int TAB_1 = 201;
	
	//所在课程
	private int unit;
	private int lesson;
	
	//在本课的第几个单词
	private int word;//[1,5]
	
	//所在第几个学习tab
	private int tab;
	
	private boolean prepack;
	
	public Section2View(Context context) {
		super(context);
	}

	/**
	 * tab is 2, so the second tab image shows its _in variant; word is reset again in
	 * startWhenBitmapsReady.
	 */
	public void start(int _unit, int _lesson, boolean myprepack){	
		super.start();
		
		this.unit = _unit;
		this.lesson = _lesson;
		this.prepack = myprepack;
		//在本课的第1个单词
		this.word = 1;
		//在学习的2个Tab
		this.tab = 2;
		current_map = btn_map;
		focus_tag = BTN_2;
		startWhenBitmapsReady();
		this.setFocusableInTouchMode(true);
	}
	
	private void startWhenBitmapsReady(){		
		status = STATUS_GAME_STARTED;
		
		addSprite("main_bg", 0, 0, false);
		
		// Same tab strip as section 1: six images 35 px apart from y 114.
		for(int i=0; i<6; i++){
			String clip_image = "learnstep" + (i+1) + ".png";
			if(i+1 == tab){
				clip_image = "learnstep" + tab +"_in.png";
			}
			addClipSprite(clip_image,TAB_1+i,141, 114+35*i, true);
		}
		
		addClipSprite("home.png",BTN_1,1145, 106, true);
		addClipSprite("next.png",BTN_2,1145, 620, true);
		
		word = 1;
		addLearnContext();
	}
	
	/**
	 * Plays hz<w>.mp3 for the current word, pulses its card and schedules itself 3000 ms later
	 * with word raised by one, so the five words take about 15 s and word 6 ends the chain.
	 */
	private void startLearnSound(){

		if(word>5){
			return;
		}
		
		// Unit 1, lesson 2 gives w = 5 + word, so words 1 to 5 play hz6 to hz10.
		int w = (lesson-1) * 5 + word + (unit-1) * 50;
		String soundname = "hz" + w +".mp3";
		int time = 3000;
		
		//放大
		Sprite big_sprite = getSpriteByTag(C_1+word-1);
		if(big_sprite!=null){
			ScaleTo actionScaleTo = ScaleTo.actionWithDuration(big_sprite,300, 1.2f*0.6f);
			actionManager.addAction(actionScaleTo);
			ScaleTo actionScaleTo_back = ScaleTo.actionWithDuration(big_sprite,300, 1.0f*0.6f);
			actionManager.addAction(actionScaleTo_back);
		}
		
		// Cleared here, but the callback that called this method sets it back to true right after
		// it returns, so in effect keys are blocked only until the first callback from
		// onViewCreated runs.
		cankeydown = false;
		
		Log.i(TAG, "word:"+word+", play sound:"+soundname+", delay:"+time);
		
		if(prepack){
			String path = "u"+unit+"/"+soundname;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromAsset(context, longSoundMediaPlayer, path);
		}else{
			String path = PackData.pack_storage + "/u"+unit+"/" + soundname;
			longSoundMediaPlayer = ReplayMediaPlayer.playEffectFromPath(context, longSoundMediaPlayer, path);
		}
		
		// The timer is posted whatever the player returns, so words advance every 3000 ms even
		// without sound.
		handler_learn = new Handler();
		runnable_learn = new Runnable() {
			@Override
			public void run() {
				word++;
				Log.i(TAG, "run word:"+word);
				startLearnSound();
				cankeydown = true;
			}
		};
		handler_learn.postDelayed(runnable_learn, time);
	}
	
	/**
	 * Places all five cards of the lesson at once, two on the upper row and three on the lower,
	 * each shrunk to 0.6; card i uses the book-wide index of word i+1.
	 */
	private void addLearnContext(){
		
		float scale = 0.6f;
		
		PointF[] position = new PointF[5];
		position[0] = new PointF(510, 222);
		position[1] = new PointF(768, 222);
		position[2] = new PointF(384, 462);
		position[3] = new PointF(640, 462);
		position[4] = new PointF(896, 462);
		
		for(int i=0; i<5; i++){
			int w = (lesson-1) * 5 + 1 + i + (unit-1) * 50;
			Sprite sprite = addSprite("red"+w+".jpg", C_1+i, position[i].x, position[i].y, true);
			if(sprite!=null){
				sprite.scale(scale);
			}
		}
	}
	
	@Override
	public void onViewCreated(){
		super.onViewCreated();
		setItemFocus(BTN_2, true);
		handler_learn = new Handler();
		runnable_learn = new Runnable() {
			@Override
			public void run() {
				startLearnSound();
				cankeydown = true;
			}
		};
		handler_learn.postDelayed(runnable_learn, 1500);
	}
	
	Handler handler_learn;
	Runnable runnable_learn;
	
	/**
	 * Focus grid with home above next, bordered by -1 cells so any single move from a button stays
	 * in range.
	 */
	int[][] btn_map = {//地图
			{-1,-1,-1},
			{-1,BTN_1,-1},
			{-1,BTN_2,-1},
			{-1,-1,-1},
	};
	
	int[][] current_map;
	int focus_tag;
	
	private boolean cankeydown = false;
	long keydown_time = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		
		// Every key, BACK included, is consumed while cankeydown is false.
		if(!cankeydown){
			return true;
		}
		
		if(actionManager.isActionRunning()){
			Log.i(TAG, "it is sprite action running");
			return true;
		}
		
		if(status==STATUS_GAME_STARTED){
		long now = System.currentTimeMillis();
		// Presses within 200 ms of the last accepted one are swallowed.
		if(now-keydown_time<=200){
			return true;
		}
		keydown_time = now;
		if(keyCode==KeyEvent.KEYCODE_HOME){
			if(handler_learn!=null&&runnable_learn!=null){
				handler_learn.removeCallbacks(runnable_learn);
			}
			actionManager.destroy();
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
		}else if(status==STATUS_GAME_OVER){
			// In the game-over status, Enter or center finishes the activity.
			if(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
				((Activity)context).finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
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
		
			// No button is hidden in this view, so focus moves without the visibility skip used in
			// section 1.
			setItemFocus(focus_tag,false);
			
			focus_tag = next_tag;
			
			setItemFocus(focus_tag,true);
	}
	
	/**
	 * Redraws the given button with its _on image when focused or its plain image otherwise, at
	 * the button's fixed position.
	 */
	private void setItemFocus(int tag, boolean focus){
		
		if(current_map==btn_map){
			if(focus){
				if(tag==BTN_1){
					addClipSprite("home_on.png",BTN_1,1145, 106, true);
				}
				if(tag==BTN_2){
					addClipSprite("next_on.png",BTN_2,1145, 620, true);
				}
			}else{
				if(tag==BTN_1){
					addClipSprite("home.png",BTN_1,1145, 106, true);
				}
				if(tag==BTN_2){
					addClipSprite("next.png",BTN_2,1145, 620, true);
				}
			}
		}
	}
	private void processEnter(){
		
		if(current_map==btn_map){
			// Next works at any point in the chain: it cancels the pending word, clears running
			// actions and stops the sound before starting section 3.
			if(focus_tag==BTN_2){
				if(handler_learn!=null&&runnable_learn!=null){
					handler_learn.removeCallbacks(runnable_learn);
				}
				actionManager.destroy();
				stopLongSoundMP();
				((ClassActivity)this.context).startSection3();
			}else if(focus_tag==BTN_1){
				if(handler_learn!=null&&runnable_learn!=null){
					handler_learn.removeCallbacks(runnable_learn);
				}
				actionManager.destroy();
				((Activity)this.context).onBackPressed();
			}
		}
		
	}
	
	@Override
	public void keyHomeClick() {
		if(handler_learn!=null&&runnable_learn!=null){
			handler_learn.removeCallbacks(runnable_learn);
		}
		actionManager.destroy();
		((Activity)this.context).onBackPressed();
	}
}
