/*
 * Headless support fragment that checks permissions and, when any is missing, asks the system for
 * them, routing the answer back to the listener registered under the request code. Listeners live
 * in a static map keyed by request code, so every instance shares them. A code is stored before
 * requestPermissions and removed when its result arrives. The context is set in onAttach, so check
 * needs the fragment to be attached first.
 */
package com.quarador.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.util.TreeMap;

public final class PermissionFragment extends Fragment {
  public static final String KEY = "permission-delegate";
  /**
   * Kept sorted so lastKey gives the highest code still pending.
   */
  private static final TreeMap<Integer, OnPermissionResultListener> listeners = new TreeMap<>();

  private Context context;

  /**
   * Fragment 构造函数，不建议使用；系统恢复时通过反射调用，需为 public
   */
  public PermissionFragment() {
  }

  private int nextRequestCode() {
    // Example: with codes 1 and 3 pending the next code is 4; once the map empties, numbering
    // restarts at 1.
    return listeners.isEmpty() ? 1 : 1 + listeners.lastKey();
  }

  private boolean hasPermissions(@NonNull final String[] permissions) {
    // Below Android M permissions are granted at install time, so the check passes without asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    for (String permission : permissions) {
      final int state = ContextCompat.checkSelfPermission(context, permission);
      if (state != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  private int[] newGrantResults(final int size) {
    final int[] results = new int[size];
    for (int index = 0; index < size; index++) {
      results[index] = PermissionChecker.PERMISSION_GRANTED;
    }
    return results;
  }

  /**
   * 获取 Fragment
   */
  static PermissionFragment newInstance() {
    return new PermissionFragment();
  }

  /**
   * 检查权限，如未授权则启动系统权限申请框
   * @param permissions 权限
   * @param listener    回调
   */
  public void check(@NonNull final String[] permissions, @NonNull OnPermissionResultListener listener) {
    if (hasPermissions(permissions)) {
      // Everything is already granted, so the listener is answered at once with an all-granted
      // result and no system dialog is shown.
      listener.onResult(new PermissionResultData(getActivity(), permissions, newGrantResults(permissions.length)));
      return;
    }

    final int requestCode = nextRequestCode();
    listeners.put(requestCode, listener);
    requestPermissions(permissions, requestCode);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    this.context = context;
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 配置变更时保留实例
    setRetainInstance(true);
  }

  @Override
  public void onDetach() {
    // Drops the cached RequestPermission using the context's hashCode, the same kind of key
    // RequestPermissionCache stores activities under.
    RequestPermissionCache.release(context.hashCode());
    super.onDetach();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // Removing the entry frees the code for reuse; a code with no registered listener is ignored.
    final OnPermissionResultListener listener = listeners.remove(requestCode);
    if (listener != null) {
      listener.onResult(new PermissionResultData(getActivity(), permissions, grantResults));
    }
  }
}
