/*
 * Draws a TV-remote main menu on the sprite engine: a vertically scrolling shelf of 27 unit
 * covers, each stacked with overlay icons, plus a column of buttons and a login badge. Focus moves
 * over grids of sprite tags, and current_map picks the active grid. Sentinel cells hand focus
 * between the cover grid and the button grid, and a third grid serves the delete dialog. Enter
 * acts on the focused tag: it opens a unit, downloads or deletes its pack, or starts another
 * activity. The static flags in PackData decide which overlays show, so switchMode must run after
 * any of them changes.
 */
package cn.lanbedor.swkdtv.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.action.MoveTo;
import cn.lanbedor.swkdtv.base.sprite.ClipSprite;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.base.sprite.TextSprite;
import cn.lanbedor.swkdtv.bean.User;
import cn.lanbedor.swkdtv.category.CatActivity;
import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.constant.Platconst;
import cn.lanbedor.swkdtv.download.Async_download;
import cn.lanbedor.swkdtv.login.LoginActivity;
import cn.lanbedor.swkdtv.pay.PayActivity;
import cn.lanbedor.swkdtv.score.ScoreActivity;
import cn.lanbedor.swkdtv.test.TestActivity;
import cn.lanbedor.swkdtv.util.SharedDataUtil;
import cn.lanbedor.swkdtv.util.StorageUtil;
import cn.lanbedor.swkdtv.wordlist.WordListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainView extends SpriteView{
	
	String TAG = MainView.class.getSimpleName();

	/**
	 * Tags for the eight shelf-plank sprites, which scroll together with the covers.
	 */
	final int BOOKSHELF_1  = 11;
	final int BOOKSHELF_2  = 12;
	final int BOOKSHELF_3  = 13;
	final int BOOKSHELF_4  = 14;
	final int BOOKSHELF_5  = 15;
	final int BOOKSHELF_6  = 16;
	final int BOOKSHELF_7  = 17;
	final int BOOKSHELF_8  = 18;
	
	/**
	 * Tags of the three upper buttons; their numeric order does not matter, because btn_map fixes
	 * their vertical order.
	 */
	final int BTN_1 = 25;
	final int BTN_2 = 23;
	final int BTN_3 = 21;
	
	final int BTN_1_LINE = 26;
	final int BTN_2_LINE = 24;
	final int BTN_3_LINE = 22;
	
	final int BTN_LOGIN    = 31;
	final int BTN_LOGIN_TX = 32;
	final int BTN_LOGIN_ID = 33;
	final int BTN_LOGIN_NK = 34;
	
	final int BTN_GO_DELETE = 43;
	
	/**
	 * Base tags of the six sprite layers per cover. Cover i (0-based) uses base + i, and each
	 * layer sits exactly 100 above the previous one. setItemFocus relies on this when it reaches
	 * the overlays as tag + 100 up to tag + 500.
	 */
	final int COVER_1_IMG = 101;
	final int COVER_1_MASK = 201;
	final int COVER_1_LOCK = 301;
	final int COVER_1_DOWNLOAD = 401;
	final int COVER_1_DELETE = 501;
	final int COVER_1_DELETE_NO = 601;
	/**
	 * Tag of the extra sprite drawn only on the Mi platform.
	 */
	final int MI = 800;
	
	/**
	 * Tags of the delete-confirmation dialog sprites, which exist only while the dialog is open.
	 */
	final int DLG_BLACK	 = 1000;
	final int DLG_BG	 = 1001;
	final int DLG_BTN_1  = 1002;
	final int DLG_BTN_2  = 1003;
	final int DLG_TEXT   = 1004;
	
	final int PROGRESS_1  = 1100;
	final int PROGRESS_2  = 1102;
	final int PROGRESS_TEXT  = 1103;
	
	/**
	 * Both sentinels are -3 and are declared before the grids below, so cover_map and btn_map hold
	 * -3 in their edge column. Which meaning a -3 cell has depends only on which grid is active.
	 */
	int COVER_TAG = -3;
	int BTN_TAG = -3;
	/**
	 * focus_tag tracks the highlighted cover or button. dialog_focus_tag tracks the dialog button
	 * separately, so focus_tag still names the cover a deletion applies to.
	 */
	int focus_tag;
	int dialog_focus_tag;
	
	/**
	 * Where focus lands when crossing grids: cover_map_gate is the cover left when moving right
	 * into the buttons, and btn_map_gate is the button reached on the way in.
	 */
	int cover_map_gate = 104;
	int btn_map_gate = BTN_1;
	/**
	 * Grid that navigation and Enter currently act on; it is compared by reference against the
	 * three grids below.
	 */
	int[][] current_map;
	//-2：无书的位置，由getSpecialTag决定目标
	int[][] cover_map = new int[][]{
			{ -1, -1, -1, -1, -1, -1 },
			{ -1, 101, 102, 103, 104, BTN_TAG },
			{ -1, 105, 106, 107, 108, BTN_TAG },
			{ -1, 109, 110, 111, 112, BTN_TAG },
			{ -1, 113, 114, 115, 116, BTN_TAG },
			{ -1, 117, 118, 119, 120, BTN_TAG },
			{ -1, 121, 122, 123, 124, BTN_TAG },
			{ -1, 125, 126, 127,  -2, BTN_TAG },
			{ -1, -1, -1, -1, -1, -1 }
		};
	
	/**
	 * Buttons in screen order from top to bottom. Column 0 holds COVER_TAG so Left returns to the
	 * shelf. The -1 border stops every other move and keeps row or column plus or minus one inside
	 * the array.
	 */
	int[][] btn_map = new int[][]{
			{ -1, -1, -1 },
			{ COVER_TAG, BTN_1, -1 },
			{ COVER_TAG, BTN_2, -1 },
			{ COVER_TAG, BTN_3, -1 },
			{ COVER_TAG, BTN_LOGIN, -1 },
			{ COVER_TAG, BTN_GO_DELETE, -1 },
			{ -1, -1, -1 }
		};
	
	/**
	 * Dialog grid: only Left and Right, between confirm and cancel, change anything.
	 */
	int[][] dialog_map = new int[][]{
			{ -1, -1, -1, -1},
			{ -1, DLG_BTN_1, DLG_BTN_2, -1},
			{ -1, -1, -1, -1}
		};
	
	/**
	 * First and last cover_map rows currently on screen. Two rows are visible, and moving focus
	 * outside them scrolls the shelf one row and shifts this window with it.
	 */
	int[] cover_cur_row = new int[]{1, 2};
	boolean delete_mode = false;
	boolean delete_dialog = false;
	
	/**
	 * Every sprite that scrolls with the shelf: planks, covers and all cover overlays.
	 */
	ArrayList<Sprite> bsSprites = new ArrayList<Sprite>();
	/**
	 * Time of the last accepted key, used by the 200 ms repeat filter in onKeyDown.
	 */
	long keydown_time;
	/**
	 * Set while a download or deletion runs; onKeyDown ignores every key until it is cleared.
	 */
	boolean thread_processing = false;
		
	public MainView(Context context) {
		super(context);
	}
	
	@Override
	public void onViewCreated(){
		super.onViewCreated();
		// Applies the enlarged look to the initial focus once the view exists.
		setItemFocus(focus_tag, true);
	}
	
	@Override
	public void start() {
		super.start();
		
		// The grid and focus are set before the sprites are built, so the first navigation starts
		// from cover 1.
		current_map = cover_map;
		focus_tag = COVER_1_IMG;
		
		startWhenBitmapsReady();

		//如果想拦截方向键，就必须加这句代码
		setFocusableInTouchMode(true); 
	}
	
	/**
	 * Builds the whole scene in draw order: background, buttons, shelf planks, then the 27 covers
	 * with five overlays each. It ends with switchMode so overlay visibility matches PackData.
	 * Every shelf and cover sprite goes into bsSprites so the scroll can move them as one.
	 */
	private void startWhenBitmapsReady() {		
		// Key handling only acts on STATUS_GAME_STARTED; STATUS_GAME_OVER finishes the activity on
		// Enter.
		status = STATUS_GAME_STARTED;
		Sprite sprite;
		
		addSprite("main_bg", 0, 0, false);
		
		if (Constants.platform.equals(Platconst.platform_mi)){
			addSprite("xiaomiyysd_02", MI, 1100, 0, false);
		}
		
		//按钮
		addClipSprite("button1.png", BTN_1, 1114, 125, true);
		addClipSprite("button2.png", BTN_2, 1181, 245, true);
		addClipSprite("button3.png", BTN_3, 1135, 363, true);
		
		//背光
		addClipSprite("buttonline1.png", BTN_1_LINE, 1097, 0, false);
		addClipSprite("buttonline2.png", BTN_2_LINE, 1164, 0, false);
		addClipSprite("buttonline3.png", BTN_3_LINE, 1118, 0, false);
		
		//登录
		addClipSprite("login.png", BTN_LOGIN, 1160, 539, true);
		addClipSprite("tx.png", BTN_LOGIN_TX, 1160, 537, true);
		
		//管理
		addClipSprite("button4.png", BTN_GO_DELETE, 1160, 678, true);
		
		//书架
		sprite = addClipSprite("bookshelf1.png", BOOKSHELF_1, 27, 30, false);
		bsSprites.add(sprite);
		// The first plank is followed by seven more, 218 px apart: i = 0 gives y 274 and i = 6
		// gives y 1582. The same 218 step is the row height of the covers and of each scroll.
		for(int i = 0; i < 7; i++){
			sprite = addClipSprite("bookshelf2.png", BOOKSHELF_2 + i, 27, 274 + 218 * i, false);
			bsSprites.add(sprite);
		}
		
		//书籍
		for(int i = 0; i < 27; i++){
			// Covers run four per row. For example, unit 6 (i = 5) has x = 1, y = 1, so its image
			// sits at 428, 593 and its icons sit 20 px right and 9 px lower.
			int x = i % 4;
			int y = i / 4;
			
			String img_name = "u" + (i + 1) + ".png";
			
			sprite = addClipSprite(img_name, COVER_1_IMG + i, 205 + 223 * x, 375 + 218 * y, true);
			bsSprites.add(sprite);
			
			sprite = addClipSprite("bookshadow.png", COVER_1_MASK + i, 205 + 223 * x, 376 + 218 * y, true);
			bsSprites.add(sprite);
			// The overlays start hidden; switchMode later shows the ones PackData calls for.
			sprite.setVisible(false);
			
			sprite = addClipSprite("booklock.png", COVER_1_LOCK + i, 225 + 223 * x, 384 + 218 * y, true);
			bsSprites.add(sprite);
			sprite.setVisible(false);
		
			sprite = addClipSprite("bookdown.png", COVER_1_DOWNLOAD + i, 225 + 223 * x, 384 + 218 * y, true);
			bsSprites.add(sprite);
			sprite.setVisible(false);
		
			sprite = addClipSprite("bookdel.png", COVER_1_DELETE + i, 225 + 223 * x, 384 + 218 * y, true);
			bsSprites.add(sprite);
			sprite.setVisible(false);
			
			sprite = addClipSprite("bookdel_no.png", COVER_1_DELETE_NO + i, 225 + 223 * x, 384 + 218 * y, true);
			bsSprites.add(sprite);
			sprite.setVisible(false);			
		}
		
		switchMode();
	}
	
	/**
	 * Shows the signed-in user's nickname and id under the login button, with the nickname colored
	 * by sex ("1" gets one color, any other value the other), plus an avatar. A default avatar is
	 * drawn first. When the user has an avatar URL, a cached copy in pack storage replaces it at
	 * once; otherwise the file is fetched in the background and swapped in when the handler gets
	 * what == 0.
	 */
	public void updateUserData(User user, String createId){
		TextSprite textSprite = addTextSprite(user.getNickname(), BTN_LOGIN_NK,  1160, 590, true, 12, 220);
		if(user.getSex().equals("1")){
			textSprite.fontColor = Color.parseColor("#264189");
		}else{
			textSprite.fontColor = Color.parseColor("#f15768");
		}
		
		textSprite = addTextSprite(createId, BTN_LOGIN_ID,  1160, 613, true, 10, 220);
		textSprite.fontColor = Color.parseColor("#656565");
		
		addClipSprite("tx.png", BTN_LOGIN_TX, 1160, 515, true);
		
		if(TextUtils.isEmpty(user.getHeadimgurl())){
			return;
		}
		
		// The cache name is tied to the URL through its hash, so the same URL reuses the stored
		// file while a different URL leads to a new download.
		final String dltxfn = "tx_" + user.getHeadimgurl().hashCode();
		String download_path = PackData.pack_storage + "/" + dltxfn;
		
		if(StorageUtil.isFileExist(download_path)){
			// The default avatar is removed before the circular one takes the same tag.
			removeSpriteByTag(BTN_LOGIN_TX);
			HashMap<String, String> images = new HashMap<String, String>();
			images.put("dltx", dltxfn);

			loadSingleImagesFromStorage(images, PackData.pack_storage, false, false);
			addCircleSprite("dltx", BTN_LOGIN_TX,  1160, 515, 105, 105, true);
		}else{
			// Only what == 0 counts as success; any other message leaves the default avatar in
			// place.
			Async_download txdl = new Async_download((Activity)context, download_path, null, false, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 0){
						Log.d(TAG, "头像下载成功:" + dltxfn);
						removeSpriteByTag(BTN_LOGIN_TX);
						HashMap<String, String> images = new HashMap<String, String>();
						images.put("dltx", dltxfn);
				
						loadSingleImagesFromStorage(images, PackData.pack_storage, false, false);
						addCircleSprite("dltx", BTN_LOGIN_TX,  1160, 515, 105, 105, true);
					}
				}
			});
			txdl.execute(user.getHeadimgurl());
		}
	}
	
	/**
	 * Sets each cover's overlay visibility from PackData and delete_mode. The PackData.prepack and
	 * canReadPack arrays need at least 27 entries, and index i is unit i + 1. In delete mode on a
	 * bought course, every cover is dimmed, deletable ones show the delete icon and the rest show
	 * the not-deletable icon.
	 */
	public void switchMode(){
		Sprite sprite;
		
		if(PackData.isBuy){
			for(int i = 0; i < 27; i++){
				sprite = getSpriteByTag(COVER_1_MASK + i);
				
				if(delete_mode){
					sprite.setVisible(true);
				}else{
					// Outside delete mode a cover is undimmed only if it is both unlocked by
					// progress and readable. For example, with learnUnit 3, unit 4 stays dimmed
					// even when downloaded.
					if( (i + 1) <= PackData.learnUnit && PackData.canReadPack[i]){
						sprite.setVisible(false);
					}else{
						sprite.setVisible(true);
					}
				}
					
				// A bought course shows no locks.
				sprite = getSpriteByTag(COVER_1_LOCK + i);
				sprite.setVisible(false);
				
				//对于已经预安装的单元，不显示下载按钮
				if(!PackData.prepack[i]){
					sprite = getSpriteByTag(COVER_1_DOWNLOAD + i);	
				
					// The download icon shows only for a pack not yet on disk, and only outside
					// delete mode.
					if(PackData.canReadPack[i]){//已下载
						sprite.setVisible(false);				
					}else{
						if(!delete_mode){
							sprite.setVisible(true);
						}else{
							sprite.setVisible(false);
						}
					}
				}
				
				//对于预安装单元，不显示删除按钮
				if(!PackData.prepack[i]){
					sprite = getSpriteByTag(COVER_1_DELETE + i);
					if(!delete_mode){
						sprite.setVisible(false);
					}else{
						if(PackData.canReadPack[i]){
							sprite.setVisible(true);
						}else{
							sprite.setVisible(false);
						}
					}	
				}
						
				sprite = getSpriteByTag(COVER_1_DELETE_NO + i);
				if(!delete_mode){
					sprite.setVisible(false);
				}else{
					// While delete mode is on, any cover that cannot be deleted (preinstalled or
					// not downloaded) shows the not-deletable icon.
					if(PackData.canReadPack[i] && !PackData.prepack[i]){
						sprite.setVisible(false);	
					}else{
						sprite.setVisible(true);
					}
				}
			}
		}else{
			// Without a purchase, every cover that is not preinstalled is dimmed and locked and
			// has no download icon, while preinstalled covers stay open. Download icons of
			// preinstalled units are never touched here and keep the hidden state they were
			// created with.
			for(int i = 0; i < 27; i++){
				sprite = getSpriteByTag(COVER_1_MASK + i);	
					
				if(!PackData.prepack[i]){
					sprite.setVisible(true);
				}else{
					 sprite.setVisible(false);
				}
				
				sprite = getSpriteByTag(COVER_1_LOCK + i);
				if(PackData.prepack[i]){
					sprite.setVisible(false);
				}else{
					sprite.setVisible(true);
				}
				
				if(!PackData.prepack[i]){
					sprite = getSpriteByTag(COVER_1_DOWNLOAD + i);
					sprite.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Opens the delete confirmation: a full-screen black layer appears, then the background and
	 * both buttons slide down 500 px into place. Focus starts on cancel, and navigation switches
	 * to dialog_map.
	 */
	private void showDeleteDialog(){
		delete_dialog = true;
		
		current_map = dialog_map;		
		
		addSprite("black", DLG_BLACK, 0, 0, false);
		
		Sprite sprite = addClipSprite("delbg.png", DLG_BG, 640, -140, true);
		MoveTo moveTo = MoveTo.actionWithDuration(sprite, 80, 640, 360);
		actionManager.addAction(moveTo);
		
		sprite = addClipSprite("delok.png", DLG_BTN_1, 566.5f, -79.5f, true);
		moveTo = MoveTo.actionWithDuration(sprite, 80, 566.5f, 420.5f);
		actionManager.addAction(moveTo);
		
		sprite = addClipSprite("delcancel.png", DLG_BTN_2, 715.5f, -79.5f, true);
		moveTo = MoveTo.actionWithDuration(sprite, 80, 715.5f, 420.5f);
		actionManager.addAction(moveTo);
		
		dialog_focus_tag = DLG_BTN_2;
		setDialogItemFocus(dialog_focus_tag, true);
	}
	
	/**
	 * Downloads the pack of a 1-based unit to its zip and folder paths from PackData. Keys are
	 * blocked until the handler answers. On success it stores canReadPack<unit> in shared data,
	 * marks the unit readable and refreshes the overlays; on failure it shows the message carried
	 * in msg.obj.
	 */
	private void startDownload(final int unit){	
		thread_processing = true;
			
		Handler download_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					//下载成功
					thread_processing = false;
					
					Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();			
					SharedDataUtil.setBooleanValue(context, "canReadPack" + unit, true);
					PackData.canReadPack[unit - 1] = true;
					switchMode();
				}else{
					//下载失败
					thread_processing = false;
					
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
			
		Async_download download = new Async_download((Activity)context, PackData.zip_storage[unit - 1], PackData.pack_direct[unit - 1], true, download_handler);
		
		// When prepare_download returns false, the attempt ends at once with a toast about too
		// little free space, so the key lock must be released here.
		if(download.prepare_download()){	
			download.execute(PackData.zip_download_url[unit - 1]);
		}else{
			thread_processing = false;
				
			Toast.makeText(context, "下载失败 本机容量不足50MB", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Swaps a dialog button between its normal and highlighted images; it does nothing while the
	 * dialog is closed.
	 */
	private void setDialogItemFocus(int tag, boolean isFocus){
		if(!delete_dialog){
			return;
		}
		
		if(tag == DLG_BTN_1){
			Sprite sprite = getSpriteByTag(tag);
			if(sprite != null){
				if(isFocus){
					((ClipSprite)sprite).replaceClip(clipsSet.get("delok_on.png"));
				}else{
					((ClipSprite)sprite).replaceClip(clipsSet.get("delok.png"));
				}
			}
		}else if(tag == DLG_BTN_2){
			Sprite sprite = getSpriteByTag(tag);
			if(sprite != null){
				if(isFocus){
					((ClipSprite)sprite).replaceClip(clipsSet.get("delcancel_on.png"));
				}else{
					((ClipSprite)sprite).replaceClip(clipsSet.get("delcancel.png"));
				}
			}
		}
	}
	
	/**
	 * Highlights or unhighlights one tag. A cover is scaled to 1.1 together with its five
	 * overlays, reached by adding 100 to 500 to its tag, so they stay aligned; the download and
	 * delete icons also swap to their _on images. The login button only swaps images, and any
	 * other tag is only scaled.
	 */
	private void setItemFocus(int tag, boolean isFocus){
		float scale;
		Sprite sprite;
		
		if(!isFocus){
			scale = 1;
		}else{
			scale = 1.1f;
		}
		
		if(tag >= COVER_1_IMG && tag <= COVER_1_IMG + 27){
			sprite = getSpriteByTag(tag);
			if(sprite != null){
				sprite.scale(scale);
			}
			
			sprite = getSpriteByTag(tag + 100);
			if(sprite != null){
				sprite.scale(scale);
			}
			
			sprite = getSpriteByTag(tag + 200);
			if(sprite != null){
				sprite.scale(scale);
			}
			
			sprite = getSpriteByTag(tag + 300);
			if(sprite != null){
				if(isFocus){
					((ClipSprite)sprite).replaceClip(clipsSet.get("bookdown_on.png"));
				}else{
					((ClipSprite)sprite).replaceClip(clipsSet.get("bookdown.png"));
				}		
				sprite.scale(scale);
			}
					
			sprite = getSpriteByTag(tag + 400);
			if(sprite != null){
				if(isFocus){
					((ClipSprite)sprite).replaceClip(clipsSet.get("bookdel_on.png"));
				}else{
					((ClipSprite)sprite).replaceClip(clipsSet.get("bookdel.png"));
				}
				sprite.scale(scale);
			}
						
			sprite = getSpriteByTag(tag + 500);
			if(sprite != null){
				sprite.scale(scale);
			}
		}else if(tag == BTN_LOGIN){
			sprite = getSpriteByTag(tag);
			if(sprite != null){
				if(isFocus){
					((ClipSprite)sprite).replaceClip(clipsSet.get("login_on.png"));
				}else{
					((ClipSprite)sprite).replaceClip(clipsSet.get("login.png"));
				}
			}
		}else{
			sprite = getSpriteByTag(tag);
			if(sprite != null){
				sprite.scale(scale);
			}
		}
	}
		
	@SuppressWarnings("unused")
	private void gameOver(){
		
		if(audioMediaPlayer != null){
			audioMediaPlayer.stopBgm();
		}
	}

	/**
	 * Rebuilds the scene from scratch. bsSprites is cleared so the scroll never moves sprites that
	 * are gone. The visible-row window, grid and focus return to the top to match the unscrolled
	 * positions of the new sprites. delete_mode and the gates keep their values.
	 */
	@Override
	public void restart() {
		super.restart();

		destroyNotRecycleBitmaps();
		bsSprites.clear();
		cover_cur_row = new int[]{1, 2};
		current_map = cover_map;
		focus_tag = COVER_1_IMG;
		startWhenBitmapsReady();
		setItemFocus(focus_tag, true);
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		super.onKeyDown(keyCode, msg);
		
		if(thread_processing){
			return true;
		}
		
		if(actionManager.isActionRunning()){
			Log.i(TAG, "it is sprite action running");
			return true;
		}
		
		if(status == STATUS_GAME_STARTED){
			long cur_time = System.currentTimeMillis();
			
			if(cur_time - keydown_time <= 200){
				return true;//中断消息传递
			}else{
				keydown_time = cur_time;
			}
			
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				processEnter();
				return true;//中断消息传递
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
				processDirectKeyDown(keyCode);
				return true;//中断消息传递
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				processDirectKeyDown(keyCode);
				return true;//中断消息传递
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				processDirectKeyDown(keyCode);
				return true;//中断消息传递
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				processDirectKeyDown(keyCode);
				return true;//中断消息传递
			}else if(keyCode == KeyEvent.KEYCODE_BACK){
				// Back closes the dialog first, then leaves delete mode. Only when neither is open
				// does it fall through to the default handling below.
				if(delete_dialog){
					removeSpriteByTag(DLG_BG);
					removeSpriteByTag(DLG_BTN_1);
					removeSpriteByTag(DLG_BTN_2);
					removeSpriteByTag(DLG_BLACK);
					
					delete_dialog = false;
					current_map = cover_map;
					return true;
				}
				
				if(delete_mode){
					delete_mode = false;
					switchMode();
					return true;
				}
			}
		}else if (status == STATUS_GAME_OVER){
			// After game over, Enter closes the hosting activity.
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				((Activity) context).finish();
			}
		}
		
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Moves focus one cell on the active grid, finding the current cell by searching for the
	 * focused tag. The -1 border of each grid stops moves at the edges. A sentinel on the cover
	 * grid switches to the button grid at btn_map_gate and remembers the cover left in
	 * cover_map_gate. COVER_TAG on the button grid returns to that cover.
	 */
	private void processDirectKeyDown(int keyCode){
		Log.i(TAG, "direct:" + keyCode);
		
		int focus_row = -1;
		int focus_column = -1;
		int target_row , target_column, target_tag;
		
		int new_row = 0;
		
		if(delete_dialog){
			for(int i = 0; i < current_map.length; i++){
				for(int j = 0; j < current_map[i].length; j++){	
					if(current_map[i][j] == dialog_focus_tag){
						focus_row = i;
						focus_column = j;
					
						break;
					}
				}
			}
		}else{
			for(int i = 0; i < current_map.length; i++){
				for(int j = 0; j < current_map[i].length; j++){	
					if(current_map[i][j] == focus_tag){
						focus_row = i;
						focus_column = j;
					
						break;
					}
				}
			}
		}
		
		// A focused tag that is missing from the active grid leaves focus unchanged.
		if(focus_row == -1 || focus_column == -1){
			return;
		}
		
		target_row = focus_row;
		target_column = focus_column;
	
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			target_row--;
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			target_row++;
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			target_column--;
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			target_column++;
		}
		
		target_tag = current_map[target_row][target_column];
		if(target_tag == -1){
			return;
		}		
		
		if(current_map == cover_map){
			if(target_tag == -2){
				target_tag = getSpecialTag(keyCode);
			}
			
			if(target_tag == BTN_TAG){
				cover_map_gate = focus_tag;
				target_tag = btn_map_gate;
				current_map = btn_map;
				Log.i(TAG, "go to btn map");
			}
		}else if(current_map == btn_map){
			if(target_tag == COVER_TAG){
				target_tag = cover_map_gate;
				current_map = cover_map;
				Log.i(TAG, "go to cover map");
			}
		}
		
		// Scrolling applies only to vertical moves within the cover grid. For example, with rows 1
		// to 2 visible, Down from cover 105 (row 2) to 109 (row 3) passes row 2, so the window
		// becomes 2 to 3 and new_row is -1, moving every shelf sprite up 218 px.
		if(current_map == cover_map){
			if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
				if(target_row < cover_cur_row[0]){
					cover_cur_row[0]--;
					cover_cur_row[1]--;
										
					new_row = 1;		
				}else{
					new_row = 0;
				}
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				if(target_row > cover_cur_row[1]){
					cover_cur_row[0]++;
					cover_cur_row[1]++;
					
					new_row = -1;
				}else{
					new_row = 0;
				}
			}else{
				new_row = 0;
			}
		}else{
			new_row = 0;
		}
		
		// Dialog focus and main focus are updated separately, so the cover behind the dialog keeps
		// its highlight.
		if(delete_dialog){
			setDialogItemFocus(dialog_focus_tag, false);
			dialog_focus_tag = target_tag;
			setDialogItemFocus(dialog_focus_tag, true);	
		}else{
			setItemFocus(focus_tag, false);
			focus_tag = target_tag;
			setItemFocus(focus_tag, true);	
			Log.i(TAG, "focus:" + focus_tag);
			
			if(new_row != 0){
				for(Sprite sprite : bsSprites){
					// Each move is relative to the sprite's current position, so repeated scrolls
					// add up.
					MoveTo moveTo = MoveTo.actionWithDuration(sprite, 150, sprite.getX(), sprite.getY() + 218 * new_row);
					actionManager.addAction(moveTo, 1); //增量动画
				}
			}
		}
	}

	/**
	 * Resolves the empty shelf slot after the last cover: Down or Left into it picks cover 127,
	 * Right picks cover 124, and anything else gives -1.
	 */
	private int getSpecialTag(int keyCode){
		if(current_map == cover_map){
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				return 127;
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				return 127;
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				return 124;
			}
		}
		return -1;
	}

	/**
	 * Acts on the focused item of the active grid. On a cover, unit = focus_tag - 100, so cover
	 * 105 is unit 5.
	 */
	private void processEnter(){
		int unit;
		boolean is_go = true;
		
		if(current_map == cover_map){
			unit = (focus_tag - COVER_1_IMG + 1);
			
			// Outside delete mode, a preinstalled or downloaded unit opens only if it is not above
			// learnUnit. A bought but missing pack is downloaded instead. Without a purchase, the
			// user goes to login when no session is stored and to payment otherwise.
			if(!delete_mode){
				if(PackData.prepack[unit - 1]){
					if(unit > PackData.learnUnit){
						Toast.makeText(context, "请先学完上一单元", Toast.LENGTH_SHORT).show();
						is_go = false;
					}
				}else{
					if(PackData.isBuy){
						if(PackData.canReadPack[unit - 1]){
							if(unit > PackData.learnUnit){
								Toast.makeText(context, "请先学完上一单元", Toast.LENGTH_SHORT).show();
								is_go = false;
							}
						}else{
							is_go = false;
							startDownload(unit);
						}
					}else{
						is_go = false;
						
						if(TextUtils.isEmpty(SharedDataUtil.getSession(context))){
							Intent intent = new Intent(context, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, PayActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							context.startActivity(intent);
						}
					}
				}
				
				if(is_go){
					Intent intent = CatActivity.newIntent(context, unit);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					context.startActivity(intent);
				}	
			}else{
				// In delete mode, a cover that cannot be deleted just ends delete mode, while a
				// deletable one opens the confirmation.
				if(PackData.prepack[unit - 1]){
					delete_mode = false;
					switchMode();
				}else{
					if(!PackData.canReadPack[unit - 1]){
						delete_mode = false;
						switchMode();
					}else{
						delete_dialog = true;
						showDeleteDialog();
					}
				}
			}
		}else if(current_map == btn_map){
			if(focus_tag == BTN_1){
			
				if(delete_mode){
					delete_mode = false;
					switchMode();
				}
				
				// The word list opens at the learned class count, and this activity is closed.
				int currentGate = PackData.learnTotalClass;
				Intent intent = WordListActivity.newIntent(context, currentGate);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivity(intent);
				((Activity) context).finish();
			}else if(focus_tag == BTN_GO_DELETE){
				if(!PackData.isBuy){
					Toast.makeText(context, "尚未购买课程", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				// Entering delete mode needs a purchase and at least one downloaded pack that is
				// not preinstalled; leaving it has no check.
				if(!delete_mode){
					boolean have_del_pack = false;
					
					for(int i = 0; i < PackData.canReadPack.length; i++){
						if(!PackData.prepack[i] && PackData.canReadPack[i]){
							have_del_pack = true;
							break;
						}
					}
					
					if(!have_del_pack){
						Toast.makeText(context, "无可删除课程包", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				delete_mode = !delete_mode;
				switchMode();
			} else if(focus_tag == BTN_2){
				Intent intent = new Intent(context, ScoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivity(intent);
				
			}else if(focus_tag == BTN_LOGIN){
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivity(intent);			
			} else if(focus_tag == BTN_3){
				//随机挑选一个测试模块
				while(true){
					// Draws a unit from 1 to 27 until one within learnUnit is readable, and the
					// loop ends only once it draws such a unit. For example, a draw of 432100.x
					// gives 432100 % 27 = 19, so unit 20.
					unit = (int)(Math.random() * 1000000 % 27 + 1.0);
					
					if(unit <= PackData.learnUnit){
						if(PackData.canReadPack[unit - 1]){
							break;
						}
					}
				}
				
				int item;
				
				while(true){
					// Picks a class from 1 to 10 in that unit, accepted only when its overall
					// number (unit - 1) * 10 + item is already learned. For unit 3 with
					// learnTotalClass 24, only items 1 to 4 pass.
					item = (int)(Math.random() * 1000000 % 10 + 1.0);
				
					if(((unit - 1) * 10 + item) <= PackData.learnTotalClass){
						break;
					}
				}
				
				Intent intent = TestActivity.newIntent(context, unit, item);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivity(intent);
			}
		}else if (current_map == dialog_map){		
			// Confirm keeps the screen dimmed with a progress text, blocks keys and deletes the
			// unit folder right away. The state changes and overlay refresh follow 3000 ms later.
			if(dialog_focus_tag == DLG_BTN_1){			
				//do delete
				thread_processing = true;
				
				removeSpriteByTag(DLG_BG);
				removeSpriteByTag(DLG_BTN_1);
				removeSpriteByTag(DLG_BTN_2);
				
				addTextSprite("正在删除课程包...", DLG_TEXT, 640, 360, true, 28, 640);
				
				// focus_tag still names the cover that opened the dialog, because dialog moves
				// only change dialog_focus_tag.
				unit = (focus_tag - COVER_1_IMG + 1);
				
				final int unit_del = unit;
				
				StorageUtil.DeleteFileByRecursion(new File(PackData.pack_direct[unit - 1]));
				
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run () {
						thread_processing = false;
						
						current_map = cover_map;
						delete_dialog = false;
						
						removeSpriteByTag(DLG_BLACK);
						removeSpriteByTag(DLG_TEXT);
						
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						
						// The stored flag and the in-memory PackData flag are both cleared, so the
						// cover shows as not downloaded.
						SharedDataUtil.setBooleanValue(context, "canReadPack" + unit_del, false);
						PackData.canReadPack[unit_del - 1] = false;
						
						delete_mode = false;
						switchMode();
					}
				}, 3000);
			}else if(dialog_focus_tag == DLG_BTN_2){				
				//cancel delete
				removeSpriteByTag(DLG_BG);
				// Cancel closes the dialog the same way Back does and keeps delete mode on.
				removeSpriteByTag(DLG_BTN_1);
				removeSpriteByTag(DLG_BTN_2);
				removeSpriteByTag(DLG_BLACK);
				
				delete_dialog = false;
				current_map = cover_map;
			}
		}
	}
}
