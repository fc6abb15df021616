/*
 * Gives Weex scripts read and write access to string, int and boolean values in the app's private
 * "config" SharedPreferences file. Each method first calls getSP to open and cache the file, then
 * answers through the JSCallback. Writers report "1" or "0", and readers return the stored value
 * or the caller's default as a string.
 */
package com.solmera.app.module;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * 通用 SP 存取数据
 */
public class SPModule extends WXModule {
    /**
     * Opened lazily by getSP and reused for the life of this module instance.
     */
    private SharedPreferences mSharedPreferences = null;
    private static final String SUCCESS = "1";
    private static final String FAIL = "0";

    private void getSP(){
        if (mSharedPreferences == null) {
            mSharedPreferences = mWXSDKInstance.getContext().getSharedPreferences(
                    "config",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存字符串到 SP
     *
     * @param key
     * @param value
     */
    @JSMethod(uiThread = true)
    public void putString(String key, String value, JSCallback jsCallback) {
        try {
            getSP();
            // commit() writes synchronously and returns whether the write succeeded, so the
            // callback reflects the actual outcome.
            boolean committed = mSharedPreferences.edit().putString(key, value).commit();
            jsCallback.invoke(committed? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failure inside getSP, is reported as FAIL.
            jsCallback.invoke(FAIL);
        }
    }

    /**
     * 保存数字到 SP
     *
     * @param key
     * @param value
     */
    @JSMethod(uiThread = true)
    public void putInt(String key, int value, JSCallback jsCallback) {
        try {
            getSP();
            boolean committed = mSharedPreferences.edit().putInt(key, value)
                    .commit();
            jsCallback.invoke(committed ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(FAIL);
        }
    }

    /**
     * 保存bool到 SP
     *
     * @param key
     * @param value
     */
    @JSMethod(uiThread = true)
    public void putBoolean(String key, boolean value, JSCallback jsCallback) {
        try {
            getSP();
            boolean committed = mSharedPreferences.edit().putBoolean(key, value)
                    .commit();
            jsCallback.invoke(committed ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(FAIL);
        }
    }
    /**
     * 获取字符串
     *
     * @param key 键名
     * @param value 无值时的默认值
     */
    @JSMethod(uiThread = true)
    public void getString(String key, String value, JSCallback jsCallback) {
        try {
            getSP();
            String stored = mSharedPreferences.getString(key, value);
            // A missing key returns the default passed in value; if an exception is thrown, the
            // callback is never invoked, so the script receives no answer.
            jsCallback.invoke(stored);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数字
     *
     * @param key 键名
     * @param value 无值时的默认值
     */
    @JSMethod(uiThread = true)
    public void getInt(String key, int value, JSCallback jsCallback) {
        try {
            getSP();
            // Reading a key stored with another type throws ClassCastException, which lands in the
            // catch without any callback.
            int stored = mSharedPreferences.getInt(key, value);
            // Sent as text, so a stored 42 reaches the script as "42".
            jsCallback.invoke(String.valueOf(stored));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 bool
     *
     * @param key 键名
     * @param value 无值时的默认值
     */
    @JSMethod(uiThread = true)
    public void getBoolean(String key, boolean value, JSCallback jsCallback) {
        try {
            getSP();
            boolean stored = mSharedPreferences.getBoolean(key, value);
            // Sent as the strings "true" or "false" rather than as a boolean.
            jsCallback.invoke(stored? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
