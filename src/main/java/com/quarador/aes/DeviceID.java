/*
 * Returns a device identifier that is generated once and then kept in a SharedPreferences file, so
 * later calls return the same string. Generation tries the serial number joined with build fields
 * first, then the Android ID, then a random UUID.
 */
package com.quarador.aes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceID {

    private static final String DEVICE_ID_FILE = "android_device_id_file";
    private static final String ID = "device_id";
    private static final String TAG = DeviceID.class.getSimpleName();

    /**
     * Reads the stored id under key "device_id". Only when it is missing or empty is a new one
     * generated and written with a synchronous commit, so the first call does the most work.
     */
    public static String getDeviceId(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_ID_FILE
                , Context.MODE_APPEND);
        String deviceId = sharedPreferences.getString(ID,"");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generatorDeviceId(context);
            sharedPreferences.edit().putString(ID,deviceId).commit();
        }
        return deviceId;
    }

    /**
     * 生成设备id
     * @param context
     * @return
     */
    private static String generatorDeviceId(Context context) {

        // Each fallback is tried only if the previous source gave null or an empty string.
        String deviceId = buildInfo();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = androidID(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID();
            }
        }
        return deviceId;
    }


    /**
     * 由机器序列号和build信息(厂商、型号、品牌、设备)拼成设备id，序列号为空或未知时返回null
     */
    private static String buildInfo() {
        String serial = Build.SERIAL;//直接获得机器序列号
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            return null;
        } else {
            // E.g. serial "S1", manufacturer "Maker", model "Model 7", brand "b" and device "d"
            // give "S1_Maker_Model 7_b_d", which the next line turns into "S1_Maker_Model-7_b_d".
            serial = serial + "_" + Build.MANUFACTURER + "_" + Build.MODEL
                    + "_" + Build.BRAND + "_" + Build.DEVICE;
            serial = serial.replace(" ","-");
            return serial;
        }
    }

    /**
     * 通过系统中获取设备的android_id
     * @param context
     * @return
     */
    private static String androidID(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver()
                , Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 系统生成UUID唯一标识
     * @return
     */
    private static String UUID() {
        // A fresh random value on each call; it stays stable only because getDeviceId persists it.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
