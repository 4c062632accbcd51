/*
 * Loading screen built on SpriteView. start runs the parent's setup and registers the background
 * and the platform logo by name. It then sets the started status at once and adds the image
 * sprites, the text sprites with contact lines and version, and finally makes the view focusable
 * in touch mode.
 */
package cn.lanbedor.swkdtv.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.constant.Platconst;

import java.util.HashMap;

public class LoadingView extends SpriteView {
    String TAG=LoadingView.class.getSimpleName();
    public LoadingView(Context context) {
        super(context);

    }

    @Override
    public void start() {
        super.start();
        // set loading background
        HashMap<String,Integer> bkImages=new HashMap<>();

        bkImages.put("main_bg", R.drawable.loadingbg);
        loadSingleImagesFromIds(bkImages,true,false);

        // The same map is reused, so this second call gets both the background and the logo
        // entries.
        bkImages.put("dangbei", R.drawable.dangbei);
        loadSingleImagesFromIds(bkImages,true,false);

        startWhenBitmapsReady();
        setFocusableInTouchMode(true);
    }

    private void startWhenBitmapsReady() {

        status=STATUS_GAME_STARTED;

        addSprite("main_bg", 0, 0, false);


        // The logo sprite is added only when Constants.platform matches the platform constant,
        // although its image is registered in every case.
        if(Constants.platform.equals(Platconst.platform_dangbei))
            addSprite("dangbei", 2, 1010, 620, false);

        addTextSprite("客服QQ: 123456789", 3, 40, 630, false, 20, 500).fontColor = Color.parseColor("#260d0d");

        addTextSprite("客服电话: 000-00000000", 4, 40, 670, false, 20, 500).fontColor = Color.parseColor("#260d0d");

        // Shows the API level and the app's version name, for example 30 followed by that name. If
        // the package lookup throws, versionName stays null and the text ends in "null".
        int sysVersion = Build.VERSION.SDK_INT;
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addTextSprite(sysVersion + " "+versionName, 5, 1130, 50, true, 20, 300).fontColor = Color.parseColor("#260d0d");

    }
}
