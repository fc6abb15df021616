/*
 * Binds a result listener to a PermissionFragment so a caller can pass one or several permissions;
 * both check overloads funnel into the fragment's check with the stored listener.
 */
package com.quarador.android.permission;

import android.support.annotation.NonNull;

public final class PermissionCheckRequest {
  private final OnPermissionResultListener listener;
  private final PermissionFragment fragment;

  PermissionCheckRequest(final PermissionFragment fragment, @NonNull OnPermissionResultListener listener) {
    this.fragment = fragment;
    this.listener = listener;
  }

  /**
   * 检查权限
   *
   * @param permission 权限
   */
  public void check(@NonNull String permission) {
    check(new String[]{permission});
  }

  /**
   * 检查权限
   *
   * @param permissions 权限集
   */
  public void check(@NonNull final String[] permissions) {
    // With a null fragment, check does nothing and the listener is never called.
    if (fragment != null) {
      fragment.check(permissions, listener);
    }
  }
}
