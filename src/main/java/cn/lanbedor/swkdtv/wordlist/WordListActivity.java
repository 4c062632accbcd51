/*
 * Opens the word list for the lesson number passed in the intent extra "lesson". A loading view is
 * shown while a background task loads the background image, six sprite sheets and a sound. The
 * WordListView replaces the loading view once the handler receives message 1. Back opens the main
 * screen before this one closes.
 */
package cn.lanbedor.swkdtv.wordlist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.LoadingView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.main.MainActivity;

import java.util.HashMap;

public class WordListActivity extends GameActivity {

    private AudioMediaPlayer audioMediaPlayer;
    private LoadingView loadingView;
    private int openLesson;
	
    /**
     * Builds the intent that carries the opened lesson number to onCreate, where it is read back
     * with -1 as the default.
     */
    public static Intent newIntent(Context packageContext, int openlesson) {
        Intent i = new Intent(packageContext, WordListActivity.class);
        i.putExtra("lesson",openlesson);
        return i;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		openLesson=getIntent().getIntExtra("lesson",-1);
		// Without the extra, onCreate stops here, so no content view is set and nothing is loaded.
		if(openLesson==-1)
			return ;
		loadingView=new LoadingView(this);
		loadingView.start();
		setContentView(loadingView);
		gameView=new WordListView(this);
		audioMediaPlayer=new AudioMediaPlayer();
		// The view shares this player so that it can later play the word sounds.
		gameView.setAudioMediaPlayer(audioMediaPlayer);
		new LoadingAsyncTask().execute();
	}
	/**
	 * Runs on the background thread. For each sheet it parses the frame JSON, puts one drawable
	 * into the reused map under the same key, then loads the clip set. The sound load is given the
	 * handler so that it can report completion.
	 */
	private void loadRes(Handler finish) {
        // 加载图片
        HashMap<String,Integer> map=new HashMap<String, Integer>();
        map.put("characterbg", R.drawable.characterbg);
        gameView.loadSingleImagesFromIds(map, true, false);
        //添加帧动画sprite
        TextureFrameJsonParser parser=new TextureFrameJsonParser(this);
        HashMap<String,ClipEntity> clipEntities=parser.parseClipFrame2("wordlist_word1.json");
        map.clear();
        map.put("wordlist_word1", R.drawable.wordlist_word1);
        gameView.loadClipSetImage(map, clipEntities,"wordlist_word1");
        clipEntities=parser.parseClipFrame2("wordlist_word2.json");
        map.clear();
        map.put("wordlist_word2", R.drawable.wordlist_word2);
        gameView.loadClipSetImage(map, clipEntities,"wordlist_word2");
        clipEntities=parser.parseClipFrame2("wordlist_word3.json");
        map.clear();
        map.put("wordlist_word3", R.drawable.wordlist_word3);
        gameView.loadClipSetImage(map, clipEntities,"wordlist_word3");
        clipEntities=parser.parseClipFrame2("wordlist_word4.json");
        map.clear();
        map.put("wordlist_word4", R.drawable.wordlist_word4);
        gameView.loadClipSetImage(map, clipEntities,"wordlist_word4");
        clipEntities=parser.parseClipFrame2("wordlist_word5.json");
        map.clear();
        map.put("wordlist_word5", R.drawable.wordlist_word5);
        gameView.loadClipSetImage(map, clipEntities,"wordlist_word5");
        clipEntities=parser.parseClipFrame2("wordlist_u2.json");
        map.clear();
        map.put("wordlist_u2", R.drawable.wordlist_u2);
        gameView.loadClipSetImage(map, clipEntities,"wordlist_u2");
        //加载音频
        HashMap<String,String> m=new HashMap<String, String>();
        m.put("test_effect.mp3", "test_effect.mp3");
        audioMediaPlayer.loadSoundListFromStorage(this, m,"asset", finish);
    }
    

    class LoadingAsyncTask extends AsyncTask<Void,Integer,String>{
        Handler soundLoadFinish;
        public LoadingAsyncTask(){
        	// Created in the task's constructor, which runs on the UI thread inside onCreate, so
        	// handleMessage also runs there and may set the content view.
        	soundLoadFinish=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only code 1 switches to the game view, and the view is attached before
					// start(openLesson) runs.
					if(msg.what==1){
						setContentView( gameView);
						((WordListView)(gameView)).start(openLesson);
						 gameView.invalidate();
			        	 gameView.requestFocus();
					}
				}
        		
        	};
        }
		@Override
		protected String doInBackground(Void... params) {
			loadRes(soundLoadFinish);
			// The result is unused; completion is reported only through the handler.
			return null;
		}
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// The main screen is started first, then super.onBackPressed finishes this activity.
		startActivity(MainActivity.newIntent(WordListActivity.this));
		super.onBackPressed();
	}
}
