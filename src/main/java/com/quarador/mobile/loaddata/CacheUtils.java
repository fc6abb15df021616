package com.quarador.mobile.loaddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 说明：关于配置类，在这操作文件当中读取与保存
 */
public class CacheUtils {

    /**
     * Set on the first getSp call and kept for the whole process. Later calls reuse it, whatever
     * context they pass.
     */
    private static SharedPreferences mPreferences;
    private static final String SP_NAME = "bbt";

    /*基本类型保存用户信息*/
    //===================================================

    /**
     * 获取本地配置文件, 只獲取一次, 然後保存到緩存中
     *
     * @param context
     * @return
     */
    private static SharedPreferences getSp(Context context) {
        // Only the first caller's context reaches LoadDataManager. Every later call returns this
        // same "bbt" instance.
        if (mPreferences == null) { // 如果第一次获取, 就做一次缓存
            // MODE_PRIVATE keeps the file readable only by this app.
            mPreferences = LoadDataManager.getInstance(context).getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE); // "bbt", 也就是对数据进行私有保存
        }
        return mPreferences;
    }

    /**
     * 获取boolean类型的数据
     *
     * @param key 关键字
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getSp(context);
        // A missing key reads as false, so a stored false and an absent key look the same.
        return sp.getBoolean(key, false);
    }

    /**
     * 获取boolean类型数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getSp(context);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 保存boolean类型的数据
     *
     * @param key   关键字
     * @param value 需要保存的数据
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getSp(context);
        Editor edit = sp.edit();
        edit.putBoolean(key, value);
        // commit() writes to disk before returning, so the value is stored by the time setBoolean
        // returns.
        edit.commit();
    }

    /**
     * 取出String的数据
     *
     * @param key 关键字
     * @return
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = getSp(context);
        // A missing key returns null, so callers must handle null.
        return sp.getString(key, null);
    }

    /**
     * 取出String的数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = getSp(context);
        return sp.getString(key, defaultValue);
    }

    /**
     * 保存String数据
     *
     * @param key   关键字
     * @param value 需要保存的String值
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = getSp(context);
        Editor edit = sp.edit();
        // On Android, putting a null value is the same as removing the key.
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 取出Long数值
     *
     * @param key 关键字
     * @return -1
     */
    public static long getLong(Context context, String key) {
        SharedPreferences sp = getSp(context);
        // -1 marks a missing key, so a stored -1 cannot be told apart from no value.
        return sp.getLong(key, -1);
    }

    /**
     * 取出Long数值
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = getSp(context);
        return sp.getLong(key, defaultValue);
    }

    /**
     * 保存Long数值
     *
     * @param key   关键字
     * @param value 需要保存的Long数值
     */
    public static void setLong(Context context, String key, long value) {
        SharedPreferences sp = getSp(context);
        Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * 刪除在&key&的關鍵字數據
     *
     * @param key 關鍵字
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = getSp(context);
        Editor pref = sp.edit();
        // Removing a key that is not present changes nothing.
        pref.remove(key);
        pref.commit();
    }

}
