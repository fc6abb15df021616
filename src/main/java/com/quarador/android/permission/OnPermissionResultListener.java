/*
 * Callback contract that receives the outcome of one permission check as an IResult.
 */
package com.quarador.android.permission;

import android.support.annotation.NonNull;

/**
 * 动态权限回调接口
 */
public interface OnPermissionResultListener {
  void onResult(@NonNull IResult result);
}
