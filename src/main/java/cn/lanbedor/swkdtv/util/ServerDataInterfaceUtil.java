/*
 * Calls a remote course API over HTTP GET for a logged-in session: it reads and writes a
 * learning-progress value, checks whether lid 601 has been bought, and fetches a price. The
 * progress calls are signed: an MD5 over the key name, the session, the value (on writes), a
 * timestamp in seconds and a fixed suffix is sent as vs, along with ts. Every method returns at
 * once. Results arrive later in OkHttp callbacks, which store them through PackData or
 * SharedDataUtil or pass them to a Handler. Any reply containing "err:session" logs the user out
 * through PackData.logoutData.
 */
package cn.lanbedor.swkdtv.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.util.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.swkdtv.util.OkhttpUtils.callback.StringCallback;

import okhttp3.Call;

/**
 * 服务器数据接口相关方法
 */

public class ServerDataInterfaceUtil {
    public static String TAG= "ServerDataInterfaceUtil";
    /**
     * Posts the progress to resHandler as a String in Message.obj. On network errors or replies
     * containing "err", nothing is posted, so the handler never runs.
     */
    public static void getUserLearnProgress(String se, final Context context,final Handler resHandler){
        // With an empty session no request is sent and no message is posted.
        if(TextUtils.isEmpty(se)) {
            return;
        }
        // Timestamp in whole seconds; the same string must go into both the signed text and the ts
        // parameter.
        String ts=String.valueOf(System.currentTimeMillis()/1000);
        String md5str=PackData.KEY_SERV_KV_Progress+se+ts+"API_SECRET_PLACEHOLDER";
        String vs= SharedDataUtil.getMD5(md5str);
        String url="https://www.course-api.example/apiv3.aspx?func=26&se="+se+"&vn="+PackData.KEY_SERV_KV_Progress+"&ts="+ts+"&vs="+vs;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"get key value err");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG,"get key-value:"+response);
                // Any reply containing "err" anywhere counts as a failure, not only a reply that
                // starts with it.
                if (response.contains("err")){
                    Log.e(TAG,"get key value err");
                    if (response.contains("err:session")){
                        PackData.logoutData(context);
                    }
                    return;
                }else {
                    response=response.trim();
                    String vv="";
                    // When the server holds no value, PackData.learnTotalClass is posted instead;
                    // concatenating it with "" turns it into a String.
                    if (response.contains("rst:nothing")){
                        vv=vv+PackData.learnTotalClass;
                    }
                    else{
                        // Takes the text after the first colon of the second pipe-separated field;
                        // for example, a reply of "a|b:12" posts "12".
                        String[]responses=response.split("\\|");
                        String[]keyvalue=responses[1].split(":");
                        vv=keyvalue[1];
                    }
                    Message message=new Message();
                    message.obj=vv;
                    resHandler.sendMessage(message);
                }
            }
        });
    }
    /**
     * Writes are sent and forgotten: nothing is reported on success, and failures are only logged
     * (or cause a logout on a session error). progressStr is signed between the session and ts.
     */
    public static void setUserLearnProgress(String se,final Context context,String progressStr){
        if(TextUtils.isEmpty(se)) {
            return;
        }
        String ts=String.valueOf(System.currentTimeMillis()/1000);
        String md5str=PackData.KEY_SERV_KV_Progress+se+progressStr+ts+"API_SECRET_PLACEHOLDER";
        String vs= SharedDataUtil.getMD5(md5str);
        String url="https://www.course-api.example/apiv3.aspx?func=27&se="+se+"&vn="+PackData.KEY_SERV_KV_Progress+"&vv="+progressStr+"&ts="+ts+"&vs="+vs;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"set key value err");
            }

            @Override
            public void onResponse(String response, int id) {
                if (response.contains("err")){
                    Log.e(TAG,"set key value err");
                    if (response.contains("err:session")){
                        PackData.logoutData(context);
                    }
                    return;
                }
            }
        });
    }

    /**
     * Replaces local progress with the server value, raised to at least 1; for example, a server
     * value of 0 is stored as 1.
     */
    public static void downloadUserLearnProgress(final Context context, final String se){
        if (TextUtils.isEmpty(se)){
            return;
        }
        // A Handler created with no arguments delivers to the looper of the calling thread, so
        // this method must be called from a thread that has one.
        getUserLearnProgress(se, context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String pstr= (String) msg.obj;
                int p=Integer.valueOf(pstr);
                if (p<=1){p=1;}
                PackData.setProgress(context,p,false);
            }
        });
    }

    /**
     * The larger of the two values wins. With local "5" and server 3, the value 5 is uploaded;
     * with server 7, the value 7 is stored locally. On a tie the local value is sent again.
     */
    public  static void updateUserLearnProgress(final Context context, final String se, final String localProgress){
        if (TextUtils.isEmpty(se)){
            return;
        }
        getUserLearnProgress(se, context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int serverProgress= Integer.valueOf((String) msg.obj);
                int localProgressInt=Integer.valueOf(localProgress);
                if (localProgressInt>=serverProgress){
                    ServerDataInterfaceUtil.setUserLearnProgress(se,context,localProgress);
                }else {
                    PackData.setProgress(context,serverProgress,false);
                }
            }
        });
    }


    /**
     * Not signed: only lid 601 and the session are sent. A reply of "1" marks the course bought;
     * any other integer marks it not bought.
     */
    public static void get601BuyInfo(final String se, final Context context, final Handler handler){
        if (TextUtils.isEmpty(se)){
            return;
        }
        String getBuyinfoApi="https://www.course-api.example/apiv3.aspx?func=25&lid=601&se="+se;
        OkHttpUtils.get().url(getBuyinfoApi).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"购买记录获取失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    // Error replies return before handler is notified, just as network errors do.
                    if (response.contains("err")){
                        if (response.contains("err:session")){
                            PackData.logoutData(context);
                        }
                        return;
                    }
                    // Records today's date as the last check before the reply is parsed.
                    SharedDataUtil.updateTVBuyInfoCheckTime(context);
                    response=response.trim();
                    if (Integer.valueOf(response) == 1) {
                        PackData.setIsBuy(context, true);
                    } else {
                        PackData.setIsBuy(context, false);
                    }
                    Log.d(TAG,"购买记录:"+response);
                }
                else {
                    Log.e(TAG,"购买记录获取失败");
                }
                // Reached after a parsed reply and also after an empty one, so the handler cannot
                // tell whether the buy flag changed.
                if (handler!=null){
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 获取价格并保存为 latest_price
     * @param se  用户凭证
     * @param lid
     * @param handler 价格保存后的回调
     * @param context
     */
    public static void getPrice(String se,String lid,final Handler handler,final Context context){
        // Saves the trimmed raw reply under latest_price. handler hears about it only when the
        // reply is non-empty and has no "err".
        if (TextUtils.isEmpty(se)){
            return;
        }
        String getPriceApi="https://www.course-api.example/apiv3.aspx?func=14&se="+se+"&lid="+lid;
        OkHttpUtils.get().url(getPriceApi).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"获取价格失败");
            }

            @Override
            public void onResponse(String response, int id) {
                response=response.trim();
                if (!TextUtils.isEmpty(response) && !response.contains("err")){
                    SharedDataUtil.setString(context,"latest_price",response);
                    if (handler!=null){
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    Log.e(TAG,"获取价格失败:"+response);
                }
            }
        });
    }
}
