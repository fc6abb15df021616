/*
 * Turns a set of requested permissions into a readable list of permission group names for a denial
 * message. Each permission maps to a string resource for its group, and buildMessage joins the
 * resolved group names with the Chinese enumeration comma.
 */
package com.quarador.android.permission;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

final class PermissionMessages {
  /**
   * Several permissions share one group, so READ_CALENDAR and WRITE_CALENDAR both yield the
   * CALENDAR string; any permission not listed returns -1.
   */
  private static int resourceForPermission(@NonNull final String permission) {
    switch (permission) {
      case Manifest.permission.READ_CALENDAR:
      case Manifest.permission.WRITE_CALENDAR:
        return R.string.CALENDAR;

      case Manifest.permission.CAMERA:
        return R.string.CAMERA;

      case Manifest.permission.READ_CONTACTS:
      case Manifest.permission.WRITE_CONTACTS:
      case Manifest.permission.GET_ACCOUNTS:
        return R.string.CONTACTS;

      case Manifest.permission.ACCESS_FINE_LOCATION:
      case Manifest.permission.ACCESS_COARSE_LOCATION:
        return R.string.LOCATION;

      case Manifest.permission.RECORD_AUDIO:
        return R.string.AUDIO;

      case Manifest.permission.READ_PHONE_STATE:
      case Manifest.permission.CALL_PHONE:
      case Manifest.permission.USE_SIP:
      case Manifest.permission.PROCESS_OUTGOING_CALLS:
        return R.string.PHONE;

      case Manifest.permission.READ_CALL_LOG:
      case Manifest.permission.WRITE_CALL_LOG:
        return R.string.PHONE;

      case Manifest.permission.ADD_VOICEMAIL:
        return R.string.PHONE;

      case Manifest.permission.READ_SMS:
      case Manifest.permission.RECEIVE_WAP_PUSH:
      case Manifest.permission.RECEIVE_MMS:
      case Manifest.permission.RECEIVE_SMS:
      case Manifest.permission.SEND_SMS:
        return R.string.SMS;

      case Manifest.permission.READ_EXTERNAL_STORAGE:
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        return R.string.STORAGE;

      case Manifest.permission.BODY_SENSORS:
        return R.string.SENSORS;
      default:
        return -1;
    }
  }

  /**
   * 创建一个提示文本
   *
   * @param permissions 权限集
   * @return 被拒绝提示文本
   */
  static String buildMessage(String[] permissions, Context context) {
    // Null or empty input gives an empty string.
    if (permissions != null && permissions.length > 0) {
      final StringBuilder msg = new StringBuilder();
      for (int i = 0, l = permissions.length; i < l; i++) {
        final int message = resourceForPermission(permissions[i]);
        // Permissions with no group resource are skipped without adding text.
        if (message != -1) {
          // The separator goes only between names, e.g. CAMERA then RECORD_AUDIO gives the two
          // group strings joined by one comma; groups are not merged, so both calendar permissions
          // produce the calendar name twice.
          if (msg.length() > 0) {
            msg.append("、");
          }
          msg.append(context.getString(message));
        }
      }
      return msg.toString();
    }
    return "";
  }
}
