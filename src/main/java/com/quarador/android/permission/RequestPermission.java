/*
 * Entry point that attaches one headless PermissionFragment to an activity and hands out check
 * requests bound to it. The of methods resolve a fragment to its host activity and return the
 * instance cached for that activity, so repeated calls reuse the same fragment; onResult then
 * pairs that fragment with a listener.
 */
package com.quarador.android.permission;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public final class RequestPermission {
  public static final int REQUEST_TO_SETTING = 1024;

  private final PermissionFragment permissionFragment;

  RequestPermission(final FragmentActivity activity) {
    permissionFragment = getOrCreateFragment(activity.getSupportFragmentManager());
  }

  /**
   * 获取请求权限的Fragment
   *
   * @param fragmentManager fragment管理器
   * @return PermissionFragment
   */
  private PermissionFragment getOrCreateFragment(@NonNull FragmentManager fragmentManager) {
    // Looking up by tag first avoids adding a second fragment, for example when the retained
    // fragment is reattached after a configuration change.
    PermissionFragment fragment = findFragment(fragmentManager);
    if (fragment == null) {
      fragment = PermissionFragment.newInstance();
      // commitNow runs the transaction synchronously, so the fragment is added before this
      // constructor returns and a later findFragmentByTag sees it.
      fragmentManager.beginTransaction().add(fragment, PermissionFragment.KEY).commitNow();
    }
    return fragment;
  }

  private static <T> T requireNonNull(final T obj) {
    if (obj == null) {
      throw new NullPointerException();
    }
    return obj;
  }

  private PermissionFragment findFragment(@NonNull FragmentManager fragmentManager) {
    return (PermissionFragment) fragmentManager.findFragmentByTag(PermissionFragment.KEY);
  }

  /**
   * 传入 Fragment
   *
   * @param fragment fragment
   * @return RequestPermission
   */
  public static RequestPermission of(@NonNull final Fragment fragment) {
    // A fragment that is not attached has no activity, and requireNonNull then throws
    // NullPointerException.
    return of(requireNonNull(fragment.getActivity()));
  }

  /**
   * 传入 Activity
   *
   * @param activity activity
   * @return RequestPermission
   */
  public static RequestPermission of(@NonNull final FragmentActivity activity) {
    return RequestPermissionCache.get(activity);
  }

  public PermissionCheckRequest onResult(@NonNull OnPermissionResultListener listener) {
    return new PermissionCheckRequest(permissionFragment, listener);
  }
}
