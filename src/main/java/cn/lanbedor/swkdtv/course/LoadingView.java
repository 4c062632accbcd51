/*
 * Draws a loading screen on SpriteView. On start it registers the loadingbg and dangbei drawables
 * under keys and marks the view as started. It places the background at the origin and adds the
 * dangbei image at 1010, 620 only when the platform constant matches the dangbei value.
 */
package cn.lanbedor.swkdtv.course;

import android.content.Context;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.constant.Platconst;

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
        ressid.put("bg",R.drawable.loadingbg);
        loadSingleImagesFromIds(ressid, true, false);
        // The map is reused, so this second load call receives both "bg" and "dangbei".
        ressid.put("dangbei",R.drawable.dangbei);
        loadSingleImagesFromIds(ressid, true, false);
        startWhenBitmapsReady();
        this.setFocusableInTouchMode(true);
    }

    private void startWhenBitmapsReady(){
        // Sets the started status before any sprites are added.
        status=STATUS_GAME_STARTED;
        addSprite("bg",0,0,false);
        // The extra image is added only when the platform constant equals the dangbei platform
        // value.
        if(Constants.platform.equals(Platconst.platform_dangbei)){
            addSprite("dangbei",2,1010,620,false);
        }
    }
}
