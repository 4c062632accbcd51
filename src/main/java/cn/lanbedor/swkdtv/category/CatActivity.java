/*
 * Opens a unit's lesson-selection screen. The unit number arrives as an intent extra, and CatView
 * is made the content view. Background images, a clip sheet described by cat_u.json and two sound
 * effects are then loaded into it. The view is started in onResume with the same unit, after
 * onCreate has loaded its resources.
 */
package cn.lanbedor.swkdtv.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;

import java.util.HashMap;

public class CatActivity extends GameActivity {
    private AudioMediaPlayer audioMediaPlayer;
    int unit;
    public static Intent newIntent(Context context , int unit){
        Intent intent = new Intent(context,CatActivity.class);
        intent.putExtra("unit", unit);
        return intent;
    }
    //游戏界面入口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1. Any value at or below zero returns before a view or resources
        // are set up.
        unit = getIntent().getIntExtra("unit",-1);
        if(unit <= 0)
            return ;

        gameView = new CatView(this);
		setContentView(gameView);

        final HashMap<String,Integer> img_map = new HashMap<String,Integer>();
		img_map.put("main_bg", R.drawable.unitbg);
        // The unit background is looked up by name; for example, unit 3 resolves drawable unit3.
        img_map.put("unitbg", getResources().getIdentifier("unit"+unit, "drawable", this.getPackageName()));

        gameView.loadSingleImagesFromIds(img_map, true,false);
        TextureFrameJsonParser parser = new TextureFrameJsonParser(this);
        HashMap<String,ClipEntity> clip_map = parser.parseClipFrame2("cat_u.json");
        // The map is cleared and reused so the clip-sheet load receives only cat_u.
        img_map.clear();
        img_map.put("cat_u",R.drawable.cat_u);
        gameView.loadClipSetImage(img_map,clip_map,"cat_u");
        audioMediaPlayer = new AudioMediaPlayer();
		gameView.setAudioMediaPlayer(audioMediaPlayer);

        final HashMap<String,String> audio_map = new HashMap<String,String>();
        audio_map.put("test_effect.mp3", "test_effect.mp3");
        audio_map.put("wait.mp3","wait.mp3");

		//这里读取声音资源完成之后回掉  方便其他操作
		Handler soundLoadFinish = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// Message code 1 plays test_effect.mp3 once loading reports completion; other
					// codes are ignored.
					case 1:
						audioMediaPlayer.playSound("test_effect.mp3", 0f);
					break;
				}
			}
		};
		// Sounds are read from the asset store under the names in audio_map, and the handler above
		// receives the finish message.
		audioMediaPlayer.loadSoundListFromStorage(this,audio_map,"asset",soundLoadFinish);
    }

    /**
     * CatView.start is called on each resume with the unit read in onCreate.
     */
    @Override
	protected void onResume() {
		((CatView)gameView).start(unit);
		super.onResume();

	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

}
