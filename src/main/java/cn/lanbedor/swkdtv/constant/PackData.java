/*
 * Keeps global state in static fields for 27 downloadable content packs and for the learner's
 * lesson progress, loaded from shared preferences by the constructor. The constructor must run
 * before the static methods, since it fills the per-pack paths, marks the first pack readable and
 * reads the purchase state and progress. Progress counts lessons at ten per unit. addProgress and
 * setProgress raise it, store it with today's date and recompute the unit.
 */
package cn.lanbedor.swkdtv.constant;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.lanbedor.swkdtv.util.SharedDataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PackData {
    static String TAG = PackData.class.getSimpleName();

    public static String learnClassRecordDate;

    public static String pack_storage = "";// /data/data/cn.lanbedor.swkdtv/files
    /**
     * Twenty-seven packs at ten lessons each cap progress at 270.
     */
    final static int packCount = 27;
    public static String[] zip_storage = new String[packCount];
    public static String[] pack_direct = new String[packCount];
    public static String[] zip_download_url = new String[packCount];
    public static boolean[] prepack = new boolean[packCount];
    final String server_path ="http://dl.service.example/swkdtv/";

    public static boolean[] canReadPack = new boolean[packCount];

    public static Context context;
    //是否购买
    public static boolean isBuy = false;
    //学到的课程数量
    public static int learnTotalClass;
    public static int learnUnit;

    /**
     * Only a true value refreshes canReadPack; false records the flag but leaves the readable
     * packs as they were.
     */
    public static void setIsBuy(Context c,boolean value)
    {
        isBuy = value;
        SharedDataUtil.set601Buy(c, value);
        if(value)
        {
            for(int i=0; i<packCount; i++)
            {
                if(prepack[i])
                    canReadPack[i] = true;
                else {
                    if(value)
                        canReadPack[i] = SharedDataUtil.getBooleanValue(c,KEY_CanReadPack+(i+1));
                    else
                        canReadPack[i] = false;
                }
            }
        }
    }

    public final static String KEY_SCORE_START="ScoreStart";
    public final static String KEY_learnClass="learnClass";
    public final static String KEY_SERV_KV_Progress="601_progress";
    public final static String KEY_learnClassDate="learnClassDate";
    public final static String KEY_CanReadPack="canReadPack";

    public PackData(Context context) {
        this.context = context;
        isBuy = SharedDataUtil.getBooleanValue(context,"lanbedor_601_isbuy");

        pack_storage = context.getFilesDir().toString();

        for(int i=0 ;i<packCount; i++)
        {

            // Pack i+1 maps to u<i+1>.zip on the server, to its local zip file and to its unpack
            // folder; for example, index 0 gives u1.zip and files/u1/.
            zip_download_url[i] = server_path + "u" + (i+1) + ".zip";
            zip_storage[i] = context.getFilesDir() + "/" + "u" +(i+1) + ".zip";
            pack_direct[i] = context.getFilesDir() + "/" + "u" + (i+1) + "/";
			// Only the first pack is preinstalled.
			if(i > 0)
			{
				PackData.prepack[i] = false;
			}
			else
			{
				PackData.prepack[i] = true;
			}
        }

        // Without a purchase only the preinstalled pack is readable. With one, each other pack
        // reads its own canReadPack<n> flag, where n starts at 1.
        for(int i=0; i<packCount; i++)
        {
            if(prepack[i])
                canReadPack[i] = true;
            else {
                if(isBuy)
                    canReadPack[i] = SharedDataUtil.getBooleanValue(context,KEY_CanReadPack+(i+1));
                else
                    canReadPack[i] = false;
            }
        }


        // Progress defaults to 5 when nothing is stored.
        learnTotalClass = SharedDataUtil.getIntValue(context,KEY_learnClass,5);
        // The unit is (n-1)/10+1, so lesson 10 is unit 1 and lesson 11 is unit 2.
        learnUnit = (learnTotalClass-1)/10+1;
        learnClassRecordDate = SharedDataUtil.getString(context,KEY_learnClassDate);
    }

    /**
     * Compares refDate with today's date in yyyy-MM-dd format; refDate must be non-null.
     */
    static public boolean checkIsNewDay(Context context,String refDate){
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String newDate =f.format(new Date());
        return !refDate.equals(newDate);
    }



    static public void addProgress(Context context){
        // Users without a purchase stop at 10 lessons, and everyone stops at 270.
        if(!isBuy) {
            int freeCount = 10;
            if(learnTotalClass >= freeCount)
                return ;
        }
        if(learnTotalClass >= (packCount*10))
            return;
        setProgress(context,learnTotalClass+1,true);
    }

    public  static void setProgress(Context context,int value,boolean showToast)
    {
        // Values over 270 are ignored and nothing changes.
        if(value > (packCount*10))
            return ;
        PackData.learnTotalClass = value;
        learnUnit	= (learnTotalClass-1)/10+1;
        SharedDataUtil.setIntValue(context,KEY_learnClass,learnTotalClass);

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        learnClassRecordDate = f.format(new Date());
        SharedDataUtil.setString(context,KEY_learnClassDate,learnClassRecordDate);
        Log.i(TAG,"当前课程进度:"+learnTotalClass);

        // This is the lesson within its unit; for example, 23 gives unit 3, lesson 3.
        int cur_class = learnTotalClass - ((learnUnit-1) * 10);
        if(showToast)
            Toast.makeText(context,"开启了新课 ("+learnUnit + "单元 第"+cur_class+"课) 快去看看吧!",Toast.LENGTH_LONG).show();
    }

    public static void logoutData(Context c){
        // Logging out clears the session and the purchase state.
        SharedDataUtil.setSession("", c);
        PackData.setIsBuy(c,false);
    }

}
