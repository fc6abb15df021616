/*
 * Maps an Android permission name to a user-facing label for its permission group, for the dialog
 * text that lists denied permissions. Permissions that share a group share one label, so callers
 * can remove duplicates by comparing labels.
 */
package com.solmera.app;

import android.Manifest;
import android.text.TextUtils;

public class PermissionKeyValueHelper
{
    public static String getPermissionValue(String permission)
    {
        // Null and empty input return the same empty string as an unknown permission, so callers
        // need only one emptiness check.
        if (TextUtils.isEmpty(permission))
        {
            return "";
        }

        // A switch on String compares with equals, and the grouped case labels fall through to one
        // return. For example, READ_CALENDAR and WRITE_CALENDAR both yield the calendar label.
        switch (permission)
        {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "日历权限";
            case Manifest.permission.CAMERA:
                return "相机权限";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return "通讯录权限";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置权限";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风权限";
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
                return "电话权限";
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_MMS:
                return "短信息权限";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储权限";
            // Any permission not listed here, such as a body sensor permission, gets no label, and
            // getNeverShowAgainPermissionValues drops empty labels.
            default:
                return "";
        }
    }
}
