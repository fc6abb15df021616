/*
 * Splits a permission result into onGranted and onDenied calls; subclasses supply onGranted and
 * may override onDenied, whose default shows the settings dialog.
 */
package com.quarador.android.permission;

import android.support.annotation.NonNull;

public abstract class PermissionResultCallback implements OnPermissionResultListener {
  /**
   * 用户允许（受）授权
   *
   * @param permissions 允许的权限
   */
  public abstract void onGranted(@NonNull String[] permissions);

  /**
   * 用户拒绝（受）授权
   *
   * @param result 回调
   */
  public void onDenied(@NonNull IResult result) {
    result.showSettingDialog();
  }

  @Override
  public final void onResult(@NonNull IResult result) {
    // With one permission, a denial reaches onDenied only when isClosed is true; with several,
    // denied and granted parts are reported separately, denial first, and both callbacks can fire.
    if (result.getResultsState().length == 1) {
      if (result.isGranted()) {
        onGranted(result.getPermissions());
      } else if (result.isClosed()) {
        onDenied(result);
      }
    } else {
      if (result.getClosedPermission().length > 0) {
        onDenied(result);
      }

      if (result.getGrantedPermission().length > 0) {
        onGranted(result.getGrantedPermission());
      }
    }
  }
}
