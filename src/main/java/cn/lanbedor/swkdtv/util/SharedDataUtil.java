/*
 * Wraps the app's default SharedPreferences with typed getters and setters and fixed keys for the
 * buy flag, create id, session, market data, the logged-in user and the date of the last TV buy
 * check. It also provides the MD5 hex helper used to sign requests. Objects are stored by Java
 * serialization, Base64-encoded into a string value; reading reverses this and yields null on any
 * failure, which the market and user getters replace with new empty instances. Int and boolean
 * writes use apply, which writes in the background. String and object writes use commit, which
 * blocks until the write is done.
 */
package cn.lanbedor.swkdtv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import cn.lanbedor.swkdtv.bean.Market;
import cn.lanbedor.swkdtv.bean.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据处理工具类
 */

public class SharedDataUtil  {
    public static final String IS601BUY ="lanbedor_601_isbuy";
    public static final String CREATEID ="lanbedor_user_createid";
    public static final String SESSION ="lanbedor_user_session";
    public static final String MARKET_DATA ="lanbedor_market_data";
    /**登录用户信息*/
    public static final String LOGINUSER="lanbedor_login_user";
    /**电视端购买信息校验时间 存储值格式为 yyyy-MM-dd*/
    public static final String czkey_cktvbuyinfo_time="czkey_ckbuyinfo_time";

    /**
     * defaultValue is returned only when the key is absent.
     */
    public static int getIntValue(Context context,String key,int defaultValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key,defaultValue);
    }
    public static void setIntValue(Context context,String key,int value){
        // apply returns nothing, so a failed write goes unreported.
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key,value);
        editor.apply();
    }
    public static boolean getBooleanValue(Context context,String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,false);
    }
    public static void setBooleanValue(Context context,String key,boolean value){
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
    public  static void setString(Context context,String key,String value){
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key,value);
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }
    public static String getString(Context context,String key){
        // An absent key reads as "", so callers cannot tell "never set" apart from an empty value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,"");
    }
    public static void set601Buy(Context context,boolean value){
        setBooleanValue(context,IS601BUY,value);
    }
    /**
     * Reads the same key that set601Buy writes through setBooleanValue.
     */
    public static boolean get601buy(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS601BUY,false);
    }
    public static void setCreateID(String createID,Context context){
        setString(context,CREATEID,createID);
    }
    public static String getCreateID(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CREATEID,"");
    }
    public static void setSession(String session,Context context){
        setString(context,SESSION,session);
    }
    public static String getSession(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SESSION,"");
    }
    public static void setMarketData(Market market,Context context){
        setObject(market,MARKET_DATA,context);
    }
    public static Market getMarketData(Context context){
        // null when the key is absent or the stored bytes can't be deserialized.
        Market market= (Market) getObject(MARKET_DATA,context);
        if (market==null){
            // The new Market is not saved, so changes to it are lost unless setMarketData is
            // called.
            return new Market();
        }
        return market;
    }
    public static void setLoginUser(User user,Context context){
        setObject(user,LOGINUSER,context);
    }
    public static User getLoginUser(Context context){
        User user= (User) getObject(LOGINUSER,context);
        if (user==null){
            // As with getMarketData, the fallback User is not stored.
            return new User();
        }
        return user;
    }

    /** save Object
     * @param Object 需要保存的对象
     * @param key 键
     * */
    private static boolean setObject(Object Object, String key, Context context) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        /* 对象为空时删除该键 */
        if ( Object == null){
            // Removing the key makes later getObject calls return null.
            return sharedPreferences.edit().remove(key).commit();
        }
        /* 保存对象 */
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(Object);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The bytes are fully written before encoding, so closing the streams afterwards cannot
        // change the stored text.
        String Base64Object = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        try {
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, Base64Object);
        return editor.commit();
    }
    /** get Object
     * @param key 键
     * @return 保存的对象，不存在或读取失败时为 null
     */
    private static Object getObject(String key, Context context) {
        // Any exception, such as a missing class or corrupt Base64, is printed and turned into
        // null.
        try {

            String objVal = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
            // The "" default stands for a missing key.
            if (objVal != null&&!objVal.equals("")) {
                byte[] base64Object = Base64.decode(objVal.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        base64Object);
                ObjectInputStream ois = new ObjectInputStream(bais);
                Object value = ois.readObject();
                bais.close();
                ois.close();
                return value;
            }
            else return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 字符串md5
     * @param string
     * @return
     */
    public static String getMD5(String string)
    {
        byte[] hash={};
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            hash= md.digest();
            StringBuffer hex = new StringBuffer();
            for (int i=0; i<hash.length; i++)
            {
                // Pads bytes below 0x10 so each takes two hex digits; byte 0x0a becomes "0a",
                // giving 32 lowercase characters.
                if ((0xFF&hash[i]) < 0x10)
                    hex.append("0" + Integer.toHexString((0xFF & hash[i])));
                else
                    hex.append(Integer.toHexString(0xFF & hash[i]));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {

        }
        catch (UnsupportedEncodingException e)
        {

        }
        // Reached only if MD5 or UTF-8 is unavailable; the empty result then goes straight into
        // request signatures.
        return "";
    }
    /**
     * "" until updateTVBuyInfoCheckTime has run once.
     */
    public static String getTVBuyInfoCheckTime(Context context){
        return getString(context,czkey_cktvbuyinfo_time);
    }
    public static void updateTVBuyInfoCheckTime(Context context){
        // Formats the day in the device's default time zone, so the stored day follows local time.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        String time=format.format(new Date());
        setString(context,czkey_cktvbuyinfo_time,time);
    }
}
