/*
 * Shows a loading screen on SpriteView: start registers the loadingbg drawable under "bg", marks
 * the view as started and places that image at the origin.
 */
package cn.lanbedor.swkdtv.test;

import android.content.Context;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.SpriteView;

import java.util.HashMap;

public class LoadingView extends SpriteView {
    String TAG=LoadingView.class.getSimpleName();
    public LoadingView(Context _c){
        super(_c);
    }

    @Override
    public void start() {
        super.start();
        HashMap<String,Integer> ressid=new HashMap<>();
        ressid.put("bg", R.drawable.loadingbg);
        loadSingleImagesFromIds(ressid, true, false);
        startWhenBitmapsReady();
        this.setFocusableInTouchMode(true);
    }

    private void startWhenBitmapsReady(){
        // The sprite key must match the key registered in start, or no image is found.
        status=STATUS_GAME_STARTED;
        addSprite("bg",0,0,false);
    }
}
