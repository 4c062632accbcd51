/*
 * Runs a five-round picture quiz in which each round shows a question picture and three word
 * cards, and the player picks the card whose code matches the question. start sets the unit,
 * lesson and first focus, then builds the background, tab strip, buttons and the first round
 * through addLearnContext. onViewCreated draws the first focus and, after 1.5 seconds, plays the
 * round's sound and turns on key input through cankeydown. Arrow keys move focus_tag through
 * current_map. Enter in processEnter checks the focused card against wchoice, moves word on, or
 * calls startSection6 after round five.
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

// word quiz: pick the word card that matches the question picture
public class Section5View extends SpriteView {
	String TAG=Section5View.class.getSimpleName();

	private int unit;
	private int lesson;
	/**
	 * 1-based round within the lesson, from 1 to 5. Every asset id here is
	 * (unit-1)*50+(lesson-1)*5+word, so unit 2, lesson 3, word 4 gives 64.
	 */
	private int word;
	private int tab;
	/**
	 * Variant number 1..3 of the question picture found for the current word. The correct card is
	 * the one whose code equals word*10+ans_beta.
	 */
	private int ans_beta;
	/**
	 * Codes of the three cards from left to right, each word*10+variant, which processEnter
	 * compares with the focused card.
	 */
	private int[] wchoice;
	/**
	 * When true, sounds load from the app assets under u<unit>/; otherwise they load from
	 * PackData.pack_storage.
	 */
	private boolean prepack;

	// localized control
	final int WORD_FRAME=50;
	final int BTN_1=101; 
	final int BTN_2=102;
	final int SOUND_PLAY=110;
	/**
	 * The cards use tags WORD_1 to WORD_1+2, in slot order.
	 */
	final int WORD_1=111;
	
	/**
	 * The six tabs use tags TAB_1 to TAB_1+5.
	 */
	final int TAB_1=201;

	// the calculated ui tag and button position map
	int[][] current_map={{-1,-1,-1,-1,-1,-1,-1},
			             {-1,SOUND_PLAY,SOUND_PLAY,SOUND_PLAY,BTN_1,-1},
			             {-1,WORD_1,WORD_1+1,WORD_1+2,BTN_2,-1},
			             {-1,-1,-1,-1,-1,-1,-1}};
	/**
	 * focus_tag always holds a tag from current_map. The outer ring of -1 keeps a single step from
	 * any inner cell inside the array. The three SOUND_PLAY cells let up from any word card reach
	 * the sound button.
	 */
	int focus_tag;
	
	/**
	 * Stream id passed to audioMediaPlayer.stopSound before a new word sound plays; -1 means no
	 * stream to stop.
	 */
	private int cur_sound_streamid=-1;
	
	public Section5View(Context context) {
		super(context);
	}

	/**
	 * When first_time is true, focus starts on the next button; otherwise it starts on the first
	 * card. A tab value of 5 marks the fifth step as current.
	 */
	public void start(int unit, int lesson, boolean first_time,boolean prepack) {
		super.start();

		this.unit = unit;
		this.lesson = lesson;
		this.prepack=prepack;
		
		word = 1;
		tab = 5;
		if(first_time){
			focus_tag=BTN_2;
		}else{
			focus_tag=WORD_1;
		}
		
		// Must run after word is set, because addLearnContext reads it to build round one.
		startWhenBitmapsReady();

		this.setFocusableInTouchMode(true);	
	}
	
	/**
	 * Tabs stack at x 141 with y 114+i*35, so the current fifth tab (i=4) sits at y 254 and uses
	 * its "_in" image.
	 */
	private void startWhenBitmapsReady() {
		status = STATUS_GAME_STARTED;

		addSprite("main_bg", 0, 0, false);
		for (int i = 0; i < 6; i++) {
			String tab_bitmap = "learnstep" + (i + 1) + ".png";
			if (i + 1 == tab) {
				tab_bitmap = "learnstep" + (tab) + "_in" + ".png";
			}
			addClipSprite(tab_bitmap, TAB_1 + i, 141, 114 + (i * 35),true);
		}
		
		addClipSprite("home.png", BTN_1,1145,106,true);
		addClipSprite("next.png", BTN_2,1145,620,true);
		
		addClipSprite("learnvoice.png", SOUND_PLAY,640,118,true);
		addLearnContext();
	}
	
	private void startLearnSound(){
		if(word>5){
			return;
		}
		// Example: unit 1, lesson 2, word 3 gives id 8, so the file is jz8.mp3.
		int sound_id=(unit-1)*50+(lesson-1)*5+word;
		String sound_path="jz"+sound_id+".mp3";
		if(cur_sound_streamid!=-1){
			audioMediaPlayer.stopSound(cur_sound_streamid);
		}
		Log.i(TAG, "word:"+word+", play sound:"+sound_path);
		if(prepack){
			String asset_mp3="u"+unit+"/"+sound_path;
			// playEffectFromAsset returns the player, and the result is stored back so later stop
			// calls reach the one now playing.
			longSoundMediaPlayer=ReplayMediaPlayer.playEffectFromAsset(context, longSoundMediaPlayer,asset_mp3);	
		}else{
			String asset_mp3=PackData.pack_storage+"/u"+unit+"/"+sound_path;
			longSoundMediaPlayer=ReplayMediaPlayer.playEffectFromPath(context, longSoundMediaPlayer,asset_mp3);	
		}
	}
	
	/**
	 * Builds one round: it clears the old cards, resets firstCorrect, finds the question variant,
	 * puts the correct card in a random slot and fills the other slots in three passes.
	 */
	private void addLearnContext() {

		if (word > 5) {
			return;
		}
		
		for(int i=0;i<3;i++){
			removeSpriteByTag(WORD_1+i);
		}
		firstCorrect=true;
		int word_id=(unit-1)*50+(lesson-1)*5+word;
		
		int r;
		String jzq="";
		// The first variant r whose jz_que<id>_<r>.jpg bitmap is loaded sets ans_beta. If none is
		// loaded, jzq keeps the variant-3 name and ans_beta keeps its old value.
		for(int i=0;i<3;i++){
			r=i+1;
			jzq="jz_que"+word_id+"_"+r+".jpg";
			if(bitmaps.get(jzq)!=null){
				ans_beta=r;
				break;
			}
		}
		Sprite question=addSprite(jzq, WORD_FRAME, 645, 315,true);
		if(question!=null){
			question.scale(0.8f);
		}
		
		
		int[] ws={-1,-1,-1};
		String[] wss={null,null,null};
		// Random slot 0..2 for the correct card. The double lies in [0,3) and the cast truncates
		// it.
		int wb=(int)(Math.random()*10000%3);
		// Example: word 4 with ans_beta 2 gives code 42.
		int w=word*10+ans_beta;
		ws[wb]=w;
		wss[wb]="word_quiz"+word_id+"_"+ans_beta+".jpg";
		
		// First pass: fills empty slots with other loaded variants of the same word, such as 41
		// and 43 when 42 is taken, skipping any code already in ws.
		for(int k=0;k<ws.length;k++){
			if(ws[k]==-1){
				for(int i=0;i<3;i++){
					r=i+1;
					jzq="word_quiz"+word_id+"_"+r+".jpg";
					if(bitmaps.get(jzq)!=null){
						int wq=word*10+r;
						boolean oldbusy=false;
						for(int j=0;j<ws.length;j++){
							if(ws[j]==wq){
								oldbusy=true;
								break;
							}
						}
						if(!oldbusy){
							ws[k]=wq;
							wss[k]=jzq;
							break;
						}
					}
				}
			}
		}
		
		// Second pass: for each slot still empty, draws a random word w1 from 1..5 other than the
		// current word and takes its first loaded, unused variant.
		int w1=1;
		int w2=1;
		for(int k=0;k<ws.length;k++){
			if(ws[k]==-1){
				boolean found=false;
				while(!found){
					w1=(int)(Math.random()*10000%5)+1;
					if(w1!=word){
						found=true;
					}
				}

				int word1_id=(unit-1)*50+(lesson-1)*5+w1;
				for(int i=0;i<3;i++){
					r=i+1;
					jzq="word_quiz"+word1_id+"_"+r+".jpg";
					if(bitmaps.get(jzq)!=null){
						int wq=w1*10+r;
						boolean oldbusy=false;
						for(int j=0;j<ws.length;j++){
							if(ws[j]==wq){
								oldbusy=true;
								break;
							}
						}
						if(!oldbusy){
							ws[k]=wq;
							wss[k]=jzq;
							break;
						}
					}
				}
			}
		}
		
		// Third pass: w2 must differ from the current word and from the last w1, so the remaining
		// slot comes from yet another word.
		for(int k=0;k<ws.length;k++){
			if(ws[k]==-1){
				boolean found=false;
				while(!found){
					w2=(int)(Math.random()*10000%5)+1;
					if(w2!=word&&w1!=w2){
						found=true;
					}
				}
			
				int word2_id=(unit-1)*50+(lesson-1)*5+w2;
				for(int i=0;i<3;i++){
					r=i+1;
					jzq="word_quiz"+word2_id+"_"+r+".jpg";
					if(bitmaps.get(jzq)!=null){
						int wq=w2*10+r;
						boolean oldbusy=false;
						for(int j=0;j<ws.length;j++){
							if(ws[j]==wq){
								oldbusy=true;
								break;
							}
						}
						if(!oldbusy){
							ws[k]=wq;
							wss[k]=jzq;
							break;
						}
					}
				}
			}
		}

		
		wchoice=ws;
		Log.i(TAG, "result:"+ws[0]+","+ws[1]+","+ws[2]+","+wss[0]+","+wss[1]+","+wss[2]);
		for (int i = 0; i < 3; i++) {	
			// Card x positions are 374, 640 and 906 at y 548. The 0.85 scale is the unfocused
			// size, and setItemFocus raises the focused card to 1.0.
			Sprite card=addSprite(wss[i], WORD_1+i,374+266*i, 548,true);
			if(card!=null){
				card.scale(0.85f);
			}
		}
	}
	
	/*** The view created callback ****/
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// Draws the focus chosen in start before any key is accepted.
		setItemFocus(focus_tag, true);
		
		Handler beginSoundHandler = new Handler();
		// Keys stay off until the first word sound starts 1.5 seconds after the view appears.
		beginSoundHandler.postDelayed(new Runnable() {
		    public void run() {
		    	
		    	startLearnSound();
		    	cankeydown=true;
		    }
		}, 1500);
		
	}

	// Set the ui's focus
	private void setItemFocus(int button, boolean focus) {
		if (focus) {
			if (button == SOUND_PLAY) {
				addClipSprite("learnvoice_on.png", SOUND_PLAY,640,118,true);
			}
			if (button == BTN_1) {
				addClipSprite("home_on.png", BTN_1,1145,106,true);
			}
			if (button == BTN_2) {
				addClipSprite("next_on.png", BTN_2,1145,620,true);
			}else if (button>=WORD_1&&button<=(WORD_1+3)){
				Sprite target=getSpriteByTag(button);
				if(target!=null){
					target.scale(1.0f);
				}
			}
		} else {
			if (button == SOUND_PLAY) {
				addClipSprite("learnvoice.png", SOUND_PLAY,640,118,true);
			}
			if (button == BTN_1) {
				addClipSprite("home.png", BTN_1,1145,106,true);
			}
			if (button == BTN_2) {
				addClipSprite("next.png", BTN_2,1145,620,true);
			}else if (button>=WORD_1&&button<=(WORD_1+3)){
				Sprite target=getSpriteByTag(button);
				if(target!=null){
					target.scale(0.85f);
				}
			}
		}
	}
	
	/**
	 * Off until the delayed start, and turned off again while a correct answer's feedback plays.
	 */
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
			// A key within 200 ms of the last accepted key is dropped, so one long press cannot
			// jump several cells.
			if(dcur-keydown_time<=200){
				return true;
			}
			keydown_time=dcur;
			
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				audioMediaPlayer.stopSound(cur_sound_streamid);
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
			// Once the game is over, Enter closes the activity.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER) {
				((Activity)context).finish();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Finds the first cell holding focus_tag, scanning row by row, and moves one cell; a -1 target
	 * leaves focus unchanged. Example: the third card at [2,3] goes right to BTN_2 at [2,4] or up
	 * to SOUND_PLAY at [1,3].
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
				// The lookup always finds the first SOUND_PLAY cell, so a right move from the
				// sound button would land on another SOUND_PLAY cell. getSpecialTag sends right to
				// home and down to the first card instead.
				if(focus_tag==SOUND_PLAY){
					new_focus=getSpecialTag(keyCode);
				}		
				setItemFocus(focus_tag,false);	
				focus_tag=new_focus;		
				setItemFocus(focus_tag,true);
			}
		}else{
			return;
		}
	}
	
	/**
	 * Only right and down reach this method, because up and left from the first SOUND_PLAY cell
	 * land on -1 and return first.
	 */
	private int getSpecialTag(int keyCode){
		if(focus_tag==SOUND_PLAY){
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return WORD_1;
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return BTN_1;
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				return WORD_1;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Next moves to the next round without scoring, or on round five stops the long sound and
	 * starts section 6. A card pick scores only when it is the round's first pick, because a wrong
	 * pick clears firstCorrect.
	 */
	private void processEnter(){
		if(focus_tag==BTN_2){
			audioMediaPlayer.stopSound(cur_sound_streamid);
			if(word<5){
				word++;
				addLearnContext();
				
				setItemFocus(focus_tag,false);
				focus_tag=WORD_1;	
				setItemFocus(focus_tag,true);
				
				startLearnSound();
			}else{
				stopLongSoundMP();
				((ClassActivity)context).startSection6();
			}
		}else if(focus_tag==BTN_1){
			audioMediaPlayer.stopSound(cur_sound_streamid);
			((Activity)context).onBackPressed();
		}else if(focus_tag==SOUND_PLAY){
			startLearnSound();
		}else if(focus_tag>=WORD_1&&focus_tag<=(WORD_1+3)){
			// Stops the word sound so that the yes or no sound can be heard.
			longSoundMediaPlayer.stop(true);
			// Slot index 0..2 of the focused card within wchoice.
			int id=focus_tag-WORD_1;
			int wid=word*10+ans_beta;
			if(wchoice[id]==wid){
				//set the correct key
				if(firstCorrect){
					((ClassActivity)context).addScore();
				}
				audioMediaPlayer.stopSound(cur_sound_streamid);
				cankeydown=false;
				
				int word_id=(unit-1)*50+(lesson-1)*5+word;
				String jzq="jz_key"+word_id+".jpg";
				// Shows jz_key<id>.jpg under the WORD_FRAME tag, where the question picture was.
				Sprite answer=addSprite(jzq, WORD_FRAME, 645, 315,true);
				if(answer!=null){
					answer.scale(0.8f);
				}
				int f=(int)(Math.random()*10000%2);
				if(f==0){
					audioMediaPlayer.playSound("yes1.mp3");
				}else{
					audioMediaPlayer.playSound("yes2.mp3");
				}
				
				Handler beginSoundHandler = new Handler();
				// After 1100 ms, moves to the next round the same way Next does and turns keys
				// back on. On round five the keys stay off and section 6 starts.
				beginSoundHandler.postDelayed(new Runnable() {
				    public void run() {
						if(word<5){
							cankeydown=true;
							word++;
							addLearnContext();
							
							setItemFocus(focus_tag,false);
							focus_tag=WORD_1;	
							setItemFocus(focus_tag,true);
							
							startLearnSound();
						}else{
							stopLongSoundMP();
							((ClassActivity)context).startSection6();
						}
				    }
				}, 1100);
			}else{
				// A wrong pick clears firstCorrect, so no later pick in this round scores.
				firstCorrect=false;
				audioMediaPlayer.stopSound(cur_sound_streamid);
				int f=(int)(Math.random()*10000%2);
				if(f==0){
					audioMediaPlayer.playSound("no1.mp3");
				}else{
					audioMediaPlayer.playSound("no2.mp3");
				}
			}
		}
	}
	

	@Override
	public void keyHomeClick() {
		audioMediaPlayer.stopSound(cur_sound_streamid);
		((Activity)context).onBackPressed();	
	}
	
	//record first correct
	private boolean firstCorrect=true;
	
	/**
	 * Time of the last accepted key, used by the 200 ms filter.
	 */
	long keydown_time=0L;
}
