/*
 * Shows fifty word cards per unit in two five-by-five blocks, plus previous and next buttons, and
 * moves a highlight over them with the remote's arrow keys. Focus sits in word_map or btn_map, and
 * stepping onto a -3 cell crosses to the other grid. Enter on a word plays its sound when that is
 * allowed. Enter on a button changes the unit, wrapping between 1 and 27, and redraws the grid.
 */
package cn.lanbedor.swkdtv.wordlist;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;

public class WordListView extends SpriteView
{

    String TAG = WordListView.class.getSimpleName();
    int focus_tag;
    final int FOCUS_WORD = 10;
    final int WORD_1 = 11;
	final int BTN_1 = 101;
	final int BTN_2 = 102;
	final int TITLE = 103;
	/**
	 * Both crossing markers are -3, a value no tag in this class uses, so the focus search never
	 * stops on them; they only mark where to switch grids.
	 */
	int WORD_TAG = -3;
	int BTN_TAG = -3;
	int word_map_gate;
	int btn_map_gate=BTN_1;
	/**
	 * Word tags by cell, framed by -1, so a step off the edge reads -1 and is dropped instead of
	 * going out of range. Columns 1-5 hold WORD_1+5*(row-1)+(col-1), and columns 6-10 hold the
	 * right block, 25 higher; row 2, column 7 holds 42. Column 11 leads to the buttons.
	 */
	int[][] word_map = {
			            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
                        {-1, WORD_1, WORD_1 + 1, WORD_1 + 2, WORD_1 + 3, WORD_1 + 4, WORD_1 + 25, WORD_1 + 25 + 1, WORD_1 + 25 + 2, WORD_1 + 25 + 3, WORD_1 + 25 + 4, BTN_TAG},
                        {-1, WORD_1 + 5, WORD_1 + 5 + 1, WORD_1 + 5 + 2, WORD_1 + 5 + 3, WORD_1 + 5 + 4, WORD_1 + 5 + 25, WORD_1 + 5 + 25 + 1, WORD_1 + 5 + 25 + 2, WORD_1 + 5 + 25 + 3, WORD_1 + 5 + 25 + 4, BTN_TAG},
                        {-1, WORD_1 + 5 * 2, WORD_1 + 5 * 2 + 1, WORD_1 + 5 * 2 + 2, WORD_1 + 5 * 2 + 3, WORD_1 + 5 * 2 + 4, WORD_1 + 5 * 2 + 25, WORD_1 + 5 * 2 + 25 + 1, WORD_1 + 5 * 2 + 25 + 2, WORD_1 + 5 * 2 + 25 + 3, WORD_1 + 5 * 2 + 25 + 4, BTN_TAG},
                        {-1, WORD_1 + 5 * 3, WORD_1 + 5 * 3 + 1, WORD_1 + 5 * 3 + 2, WORD_1 + 5 * 3 + 3, WORD_1 + 5 * 3 + 4, WORD_1 + 5 * 3 + 25, WORD_1 + 5 * 3 + 25 + 1, WORD_1 + 5 * 3 + 25 + 2, WORD_1 + 5 * 3 + 25 + 3, WORD_1 + 5 * 3 + 25 + 4, BTN_TAG},
                        {-1, WORD_1 + 5 * 4, WORD_1 + 5 * 4 + 1, WORD_1 + 5 * 4 + 2, WORD_1 + 5 * 4 + 3, WORD_1 + 5 * 4 + 4, WORD_1 + 5 * 4 + 25, WORD_1 + 5 * 4 + 25 + 1, WORD_1 + 5 * 4 + 25 + 2, WORD_1 + 5 * 4 + 25 + 3, WORD_1 + 5 * 4 + 25 + 4, BTN_TAG},
                        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},};
	int[][] btn_map = {
                       {-1,-1,-1},
                       {WORD_TAG,BTN_1,-1},
		               {WORD_TAG,BTN_2,-1},
					   {-1,-1,-1},};
	/**
	 * Set to word_map or btn_map and compared by reference to tell which grid holds focus.
	 */
	int[][] current_map;
    private int unit;
    private int openLesson;

    public WordListView(Context context)
	{
		super(context);
	}
	
	/**
	 * 初始化面板信息
	 */
	public void start(int openlesson)
	{
		super.start();
		Log.i(TAG, "open lesson:"+openlesson);
		current_map=word_map;
		unit=1;
		openLesson=openlesson;
		focus_tag=WORD_1;
		startWhenBitmapsReady();
		setFocusableInTouchMode(true);
	}

	/**
	 * Redraws the current unit: clears word tags 11-60, adds the background, title, cards and
	 * buttons, then re-highlights focus_tag in the style of the active grid.
	 */
	private void startWhenBitmapsReady() {
		status=STATUS_GAME_STARTED;
		for(int i=0;i<50;i++){
			removeSpriteByTag(WORD_1+i);
		}
		addSprite("characterbg", 0.0f, 0.0f, false);
		addClipSprite("characterunit" + unit + ".png", TITLE, 185.0f, 95.0f, true);
		int i = 0;
		int index;
		int col;
		int row;
		// Left block, with i running 1-25 after the increment. For unit 2, i=8 lands in row 1,
		// column 2 at (420, 265), with tag 18 and word number 58.
		while(i<25) {
		     row=i/5;
             col=i%5;
             i++;
             index=i+(unit-1)*50;
    	     Log.i(TAG,"word:"+index);
             Sprite sprite=addClipSprite("list"+index+".png", WORD_1+(i-1), 260+80*col, 155+110*row,true);
    	     // Words past openLesson*5, or in a pack that cannot be read, are drawn at 30% alpha;
    	     // with openLesson 3, every number above 15 is dimmed.
    	     if(index>openLesson*5||!PackData.canReadPack[unit-1])
    	        if(sprite!=null)
    		       sprite.setAlpha(0.3f);
		}
		i = 0;
		// Right block, 485 pixels further right, with tags 36-60 and word numbers 26-50 of the
		// unit.
		while(i<25) {
		     row=i/5;
             col=i%5;
             i++;
             index=i+25+(unit-1)*50;
    	     Log.i(TAG,"word:"+index);
             Sprite sprite=addClipSprite("list"+index+".png", WORD_1+i+24, 745+80*col, 155+110*row,true);
    	     if(index>openLesson*5||!PackData.canReadPack[unit-1])
    	        if(sprite!=null)
    		       sprite.setAlpha(0.3f);
		}

		addClipSprite("characterprevious.png", BTN_1, 1220.0f, 525.0f,true);
		addClipSprite("characternext.png", BTN_2, 1220.0f, 635.0f,true);

		setItemFocus(focus_tag ,true);
		
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
	}
	/**
	 * Word focus is a character_on overlay under FOCUS_WORD at the word's position. Button focus
	 * re-adds the button under its own tag with the _on image or the plain one. The value of
	 * current_map at call time picks the style.
	 */
	private void setItemFocus(int tag, boolean add)
	{
		if(current_map==word_map){
		Sprite sprite=getSpriteByTag(tag);
		if(sprite==null)
			return;
		if (add)
		{
			addClipSprite("character_on.png", FOCUS_WORD, sprite.getX(), sprite.getY(),true);
		} else
		{
			removeSpriteByTag(FOCUS_WORD);
		}
	}
		if(current_map==btn_map){
			if(add){
				if(tag==BTN_1){
					addClipSprite("characterprevious_on.png", BTN_1, 1220.0f, 525.0f,true);
				}
				if(tag==BTN_2){
					addClipSprite("characternext_on.png", BTN_2, 1220.0f, 635.0f,true);
				}
			}else{
				if(tag==BTN_1){
					addClipSprite("characterprevious.png", BTN_1, 1220.0f, 525.0f,true);
				}
				if(tag==BTN_2){
					addClipSprite("characternext.png", BTN_2, 1220.0f, 635.0f,true);
				}
			}
		}
	}
	
	long keydown_time=0L;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);

	 	if (actionManager.isActionRunning())
	 	{
			Log.i(TAG, "it is sprite action running");
		 	return true;
		}
		if (status == STATUS_GAME_STARTED)
		{
			// Presses within 200 ms of the last accepted one are dropped without resetting the
			// timer. After a press at 1000, one at 1150 is dropped and one at 1250 goes through.
			long now=System.currentTimeMillis();
			if(now-keydown_time<=200)
				return true;
			keydown_time=now;
			if (keyCode == KeyEvent.KEYCODE_ENTER ||keyCode==KeyEvent.KEYCODE_DPAD_CENTER)
			{
			    processEnter();
			    return true;
			}
			if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
				processDirectKeyDown(keyCode);
				return true;
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
				processDirectKeyDown(keyCode);
				return true;
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
				processDirectKeyDown(keyCode);
				return true;
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
				processDirectKeyDown(keyCode);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
	private void processDirectKeyDown(int keyCode)
	{
		int x = -1;
		int y = -1;
		
		for (int i = 0; i < current_map.length; i++)
		{
			for (int j = 0; j < current_map[i].length; j++)
			{
				if (current_map[i][j] == focus_tag)
				{
					y = i;
					x = j;
					break;
				}
			}
		}
		if (y == -1 || x == -1)
		{
			return;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			y -= 1;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)   
		{
			y += 1;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			x -= 1;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			x += 1;
		}
		int n_tag = current_map[y][x];
		if(n_tag==-1)
			return;
        int[][] n_map=current_map;
		// Crossing saves the word being left in word_map_gate and jumps to btn_map_gate. Coming
		// back restores word_map_gate, so focus returns to the same word.
		if(current_map==word_map){
			if(n_tag==BTN_TAG){
				word_map_gate=focus_tag;
				n_map=btn_map;
				n_tag=btn_map_gate;
				Log.i(TAG, "go to btn map");
			}
		} else
		   if(current_map==btn_map){
			    if(n_tag==WORD_TAG){
			    	n_map=word_map;
			    	n_tag=word_map_gate;
			    	Log.i(TAG, "go to word map");
				}
		   }
		// The unhighlight runs before current_map changes, so the old grid's style is undone, and
		// then the new focus is lit in the new grid's style.
		setItemFocus(focus_tag, false);
		focus_tag = n_tag;
		current_map=n_map;
		setItemFocus(focus_tag, true);
	}
    /**
     * Stream of the last word sound, stopped before the next one plays; -1 until a sound has
     * played.
     */
    private int cur_sound_streamid=-1;
	private void processEnter()
	{
		if(current_map==btn_map){
			if(focus_tag==BTN_2){
				// Paging wraps both ways, 27 to 1 and 1 to 27, and focus stays on the button
				// through the redraw.
				if(unit==27)
					unit=1;
				else
					unit++;
				startWhenBitmapsReady();
			}else
				if(focus_tag==BTN_1){
				if(unit==1)
					unit=27;
				else
					unit--;
				startWhenBitmapsReady();
			}
		}else
		if(current_map==word_map){
		// Inverts the card layout: tag 18 in unit 2 gives (18-11)+1+50 = 58.
		int num=(focus_tag-WORD_1)+1+(unit-1)*50;
		if(!PackData.canReadPack[unit-1]){
			Toast.makeText(context, "请先下载本单元资源", Toast.LENGTH_SHORT).show();
			return;
		}
		if(num>openLesson*5){
			Toast.makeText(context, "该字还未学过哦", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i(TAG, "play no="+num);
		if(audioMediaPlayer!=null){
	        if(cur_sound_streamid!=-1)
	        	audioMediaPlayer.stopSound(cur_sound_streamid);
	        final String fileName="hz"+num+".mp3";
	        String path="u"+unit+"/"+fileName;
	        int id=audioMediaPlayer.getSoundID(path);
	        // A non-positive id means u<unit>/hz<num>.mp3 is not loaded yet. It is then loaded
	        // from the assets for a prepacked unit, otherwise from pack storage, and played once
	        // loading completes.
	        if(id<=0){
	        	SoundPool.OnLoadCompleteListener loadcomplete=new SoundPool.OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						cur_sound_streamid=audioMediaPlayer.playSound(sampleId);
					}
				};
	           if(PackData.prepack[unit-1])
		           audioMediaPlayer.loadPlaySoundFromStorage(context, path,"asset", loadcomplete);
	           else {
				   audioMediaPlayer.loadPlaySoundFromStorage(context, path, PackData.pack_storage, loadcomplete);
			   }
	        }else{
	        	cur_sound_streamid=audioMediaPlayer.playSound(id);
	        }
	        
		}
		}
	}

}
