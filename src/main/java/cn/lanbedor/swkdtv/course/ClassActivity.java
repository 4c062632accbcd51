/*
 * Runs one lesson as a chain of full-screen section views: onCreate checks the unit and lesson
 * extras, shows a loading view and starts LoadingAsyncTask, which builds Section1View and loads
 * its images and the shared sound effects. When the sound load reports back, section 1 replaces
 * the loading view. Each later startSection method builds the next view, loads its images,
 * destroys the current gameView and puts the new one on screen. The score view also advances and
 * uploads study progress. The score counter lives here so it outlasts the view swaps.
 */
package cn.lanbedor.swkdtv.course;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.LoadingView;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.util.ServerDataInterfaceUtil;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import java.util.HashMap;

public class ClassActivity extends GameActivity {

	/**
	 * Note the order: unitIndex fills the "unit" extra and lessonIndex fills "lesson". Both must
	 * be at least 1, or onCreate stops early.
	 */
	public static Intent newIntent(Context context, int unitIndex, int lessonIndex){
		Intent intent = new Intent(context, ClassActivity.class);
		intent.putExtra("lesson", lessonIndex);
		intent.putExtra("unit", unitIndex);
		return intent;
	}
	
	//本课课号
	private int lesson;
	/**
	 * Unit number from the "unit" extra; together with lesson it numbers the resource files and
	 * the class index used in openNewClass.
	 */
	private int unit;
	
	/**
	 * Cached from PackData.prepack[unit-1], so unit must be within that array. It is passed to
	 * every section's start except the score view's.
	 */
	private boolean prepack;
	
	/**
	 * Set true only in startSection1; until then onBackPressed swallows the back key.
	 */
	boolean loadfinish = false;
	
	SpriteView loadingView;
	
	/**
	 * Holds each newly built section view while its resources load, before it replaces gameView.
	 */
	SpriteView pendingGameView;
	
	private AudioMediaPlayer audioMediaPlayer;
	
	public int score;
	
	/**
	 * 加载资源
	 */
	class LoadingAsyncTask extends AsyncTask<Void, Integer, String>{
		
		/**
		 * Built in the task's constructor, which runs on the main thread from onCreate, so
		 * handleMessage and startSection1 run on the main thread even though the sound load is
		 * requested from doInBackground.
		 */
		Handler soundLoadFinish = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					startSection1();
				}
			}
		};
		
		/**
		 * Section1View is created here on the main thread, before execute, so doInBackground has a
		 * view to load images into.
		 */
		public LoadingAsyncTask(){
			// create section1 for load resource
			gameView = new Section1View(ClassActivity.this);
			gameView.setAudioMediaPlayer(audioMediaPlayer);
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			loadCommonRes(gameView);
			loadSection1Res(gameView);
			// Created after the images load and before loadSoundRes, which needs it.
			audioMediaPlayer = new AudioMediaPlayer();
			loadSoundRes(soundLoadFinish);
			return null;
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra yields -1, so an absent or non-positive lesson or unit ends onCreate
		// before any view is set.
		lesson = getIntent().getIntExtra("lesson",-1);
		if(lesson <= 0 ) 
			return;
		unit = getIntent().getIntExtra("unit",-1);
		if(unit <= 0 ) 
			return;
		prepack = PackData.prepack[unit-1];
		loadfinish = false;
		
		// Stays on screen until startSection1 destroys it.
		loadingView = new LoadingView(this);
		loadingView.start();
		setContentView(loadingView);
		new LoadingAsyncTask().execute();
		
		score = 0;
	}
	
	/**
	 * Called for every section because each new view keeps its own copy: frames parsed from
	 * course_u.json paired with the course_u drawable, plus learnbg under the key "main_bg".
	 */
	void loadCommonRes(SpriteView gameView){
		HashMap<String,Integer> imageIdMaps = new HashMap<String, Integer>();
		HashMap<String, ClipEntity> clipFrameMaps = new TextureFrameJsonParser(this).parseClipFrame2("course_u.json");
		
		imageIdMaps.clear();
		imageIdMaps.put("course_u", R.drawable.course_u);
		gameView.loadClipSetImage(imageIdMaps, clipFrameMaps, "course_u");
		
		HashMap<String,Integer> bgIdMaps = new HashMap<String, Integer>();
		bgIdMaps.put("main_bg", R.drawable.learnbg);
		gameView.loadSingleImagesFromIds(bgIdMaps, true, false);

	}
	
	
	/**
	 * Each mp3 is keyed by its own name and read from "asset"; the given handler starts section 1
	 * when it gets a message with what 1.
	 */
	void loadSoundRes(Handler handler){
		HashMap<String,String> fileNameMaps = new HashMap<String,String>();
		fileNameMaps.clear();
		fileNameMaps.put("yes1.mp3", "yes1.mp3");
		fileNameMaps.put("yes2.mp3", "yes2.mp3");
		fileNameMaps.put("no1.mp3", "no1.mp3");
		fileNameMaps.put("no2.mp3", "no2.mp3");
		fileNameMaps.put("star.mp3", "star.mp3");
		fileNameMaps.put("test_effect.mp3", "test_effect.mp3");
		audioMediaPlayer.loadSoundListFromStorage(this, fileNameMaps, "asset",handler);
	}
	
	void loadSection1Res(SpriteView gameView){
		HashMap<String,String> fileNameMaps = new HashMap<String, String>();
		
		for( int i = 0; i < 5; i++ ){
			
			// Each lesson owns five item numbers and each unit 50, e.g. unit 2, lesson 3 gives j =
			// 10 + i + 1 + 50, so 61..65, with files under "u2/".
			int j = (lesson-1)*5+i+1 + (unit-1)*50;
			String file_name = "red" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			
			file_name = "pic" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			
			file_name = "jz" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			
			for( int k = 0; k < 3; k++ ){
				file_name = "word" + j + "_" + (k+1) + ".jpg";
				fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			}
		}
		
		// Reads prepack straight from PackData rather than the cached field; true loads from
		// "asset", false from PackData.pack_storage.
		if(PackData.prepack[unit-1])
			gameView.loadSingleImagesFromStorage(fileNameMaps, "asset", false, false);
		else
			gameView.loadSingleImagesFromStorage(fileNameMaps, PackData.pack_storage, false, false);
		
	}
	
	/**
	 * Only the five red images are loaded for this section.
	 */
	void loadSection2Res(SpriteView gameView){
		HashMap<String,Integer> fileIdMaps = new HashMap<String, Integer>();
		HashMap<String,String> fileNameMaps = new HashMap<String, String>();
		
		
		for( int i = 0; i < 5; i++ ){
			int j = (lesson-1)*5+i+1 + (unit-1)*50;
			
			String file_name = "red" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
		}
		
		if(PackData.prepack[unit-1])
			gameView.loadSingleImagesFromStorage(fileNameMaps, "asset", false, false);
		else
			gameView.loadSingleImagesFromStorage(fileNameMaps, PackData.pack_storage, false, false);
	}
	
	/**
	 * Two images per item, hz_quiz and hz_key, ten files in all.
	 */
	void loadSection3Res(SpriteView gameView){
		HashMap<String,String> fileNameMaps = new HashMap<String, String>();
		
		for(int i=0; i<5; i++){
			int j = (lesson-1)*5+i+1 + (unit-1)*50;
			
			String file_name = "hz_quiz" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			
			file_name = "hz_key" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
		}
		
		if(PackData.prepack[unit-1])
			gameView.loadSingleImagesFromStorage(fileNameMaps, "asset", false, false);
		else
			gameView.loadSingleImagesFromStorage(fileNameMaps, PackData.pack_storage, false, false);
		
	}
	
	/**
	 * Seven images per item: hz_quiz and three pairs of word_que and word_key.
	 */
	void loadSection4Res(SpriteView gameView){
		HashMap<String,String> fileNameMaps = new HashMap<String, String>();
		
		for(int i=0; i<5; i++){
			int j = (lesson-1)*5+i+1 + (unit-1)*50;
			String file_name = "hz_quiz" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			
			for( int k = 0; k < 3; k++ ){
				file_name = "word_que" + j + "_" + (k+1) + ".jpg";
				fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
				file_name = "word_key" + j + "_" + (k+1) + ".jpg";
				fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			}
		}
		
		
		if(PackData.prepack[unit-1])
			gameView.loadSingleImagesFromStorage(fileNameMaps, "asset", false, false);
		else
			gameView.loadSingleImagesFromStorage(fileNameMaps, PackData.pack_storage, false, false);
		
	}
	
	/**
	 * Seven images per item: jz_key and three pairs of jz_que and word_quiz.
	 */
	void loadSection5Res(SpriteView gameView){
		HashMap<String,String> fileNameMaps = new HashMap<String, String>();
		
		for(int i=0; i<5; i++){
			int j = (lesson-1)*5+i+1 + (unit-1)*50;
			String file_name = "jz_key" + j + ".jpg";
			fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			
			for( int k = 0; k < 3; k++ ){
				file_name = "jz_que" + j + "_" + (k+1) + ".jpg";
				fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
				
				file_name = "word_quiz" + j + "_" + (k+1) + ".jpg";
				fileNameMaps.put(file_name, "u"+unit+"/" + file_name);
			}
		}
		
		if(PackData.prepack[unit-1])
			gameView.loadSingleImagesFromStorage(fileNameMaps, "asset", false, false);
		else
			gameView.loadSingleImagesFromStorage(fileNameMaps, PackData.pack_storage, false, false);
		
	}
	
	/**
	 * The score background comes from drawable scorebg1 under the key "scorebg".
	 */
	void loadSection6Res(SpriteView gameView){
		HashMap<String,Integer> imageIdMaps = new HashMap<String, Integer>();	
		imageIdMaps.put("scorebg", R.drawable.scorebg1);
		gameView.loadSingleImagesFromIds(imageIdMaps, true, false);
	}
	
	/**
	 * Runs from the sound-load handler. It swaps the loading view for section 1 and then sets
	 * loadfinish so the back key starts working.
	 */
	void startSection1(){
		((Section1View)gameView).start(unit, lesson, prepack);
		setContentView(gameView);
		gameView.requestFocus();
		
		loadingView.destroy();
		loadfinish = true;
	}
	
	public void startSection2(){
		pendingGameView = new Section2View(this);
		pendingGameView.setAudioMediaPlayer(audioMediaPlayer);
		
		//加载section2中需要加载的资源
		loadCommonRes(pendingGameView);
		loadSection2Res(pendingGameView);
		
		// The old view must be destroyed before gameView is reassigned, or the reference to it is
		// lost.
		if(gameView != null)
			gameView.destroy();
		gameView = pendingGameView;
		
		((Section2View)gameView).start(unit, lesson, prepack);
		setContentView(gameView);
		gameView.requestFocus();

	}
	public void startSection3(){
		pendingGameView = new Section3View(this);
		pendingGameView.setAudioMediaPlayer(audioMediaPlayer);
		
		loadCommonRes(pendingGameView);
		loadSection3Res(pendingGameView);

		
		if(gameView != null)
			gameView.destroy();
		gameView = pendingGameView;
		
		((Section3View)gameView).start(unit, lesson, prepack);
		setContentView(gameView);
		gameView.requestFocus();
	}
	
	/**
	 * fall_down is handed straight to Section4View.start.
	 */
	public void startSection4(boolean fall_down){
		pendingGameView = new Section4View(this);
		//设置音效播放器
		pendingGameView.setAudioMediaPlayer(audioMediaPlayer);
		
		loadCommonRes(pendingGameView);
		loadSection4Res(pendingGameView);

		
		if(gameView != null)
			gameView.destroy();
		gameView = pendingGameView;
		
		((Section4View)gameView).start(unit, lesson, fall_down, prepack);
		setContentView(gameView);
		gameView.requestFocus();
	}
	
	public void startSection5(boolean fall_down){
		// Stops the outgoing view's long sound before the next view is built.
		gameView.stopLongSoundMP();
		pendingGameView = new Section5View(this);
		//设置音效播放器
		pendingGameView.setAudioMediaPlayer(audioMediaPlayer);
		loadCommonRes(pendingGameView);
		loadSection5Res(pendingGameView);

		
		if(gameView != null)
			gameView.destroy();
		gameView = pendingGameView;
		
		((Section5View)gameView).start(unit, lesson, fall_down, prepack);
		setContentView(gameView);
		gameView.requestFocus();
	}
	
	/**
	 * Shows the score view and then calls openNewClass, so progress only moves once the last
	 * section is reached.
	 */
	public void startSection6(){
		pendingGameView = new SectionScoreView(this);
		pendingGameView.setAudioMediaPlayer(audioMediaPlayer);
		//加载section6资源
		loadCommonRes(pendingGameView);
		loadSection6Res(pendingGameView);
		
		
		if(gameView != null)
			gameView.destroy();
		gameView = pendingGameView;
		
		//启动section6
		((SectionScoreView)gameView).start(unit, lesson);
		setContentView(gameView);
		gameView.requestFocus();
		
		//通关后，开启下一关
		openNewClass();
		
	}
	
	/**
	 * 资源加载完成前不响应返回键
	 */
	@Override
	public void onBackPressed() {
		if(!loadfinish){
			return;
		}
		
		super.onBackPressed();
				
	}
	/**
	 * 用户离开（如按home键）时通知当前游戏视图
	 */
	@Override
	protected void onUserLeaveHint() {
		
		// Lets the current section view react before the activity handles the leave.
		gameView.keyHomeClick();
		super.onUserLeaveHint();
	}
	
	public void addScore(){
		score ++;
	}
	
	public int getScore(){
		return score;
	}
	
	/**
	 * 开始下一节课
	 */
	public void openNewClass(){
		// Classes are counted ten per unit, e.g. unit 2, lesson 3 gives 13; only when this equals
		// PackData.learnTotalClass, the newest class, is progress advanced and uploaded.
		int classNow = (unit-1)*10+lesson;//点击的课程
		//最新的课次
		if(PackData.learnTotalClass == classNow){			
			PackData.addProgress(this);
			uploadProgressData();
		}
		
	}
	
	/**
	 * 更新学习进度
	 */
	public void uploadProgressData(){
		//上传学习进度
		String sessionid = SharedDataUtil.getSession(this);
		// Nothing is sent without a session or when PackData.isBuy is false. The value sent is
		// learnTotalClass as left by addProgress.
		if(TextUtils.isEmpty(sessionid)){
			return;
		}		
		//不购买的不能上传
		if(!PackData.isBuy)
			return;
		//上传当前最新的学习进度
		ServerDataInterfaceUtil.updateUserLearnProgress(this, sessionid, String.valueOf(PackData.learnTotalClass));
	}
}
