/*
 * Process-wide cache of RequestPermission objects keyed by activity hashCode, held in a lazily
 * created singleton. get creates and stores an entry on first use, and PermissionFragment.onDetach
 * calls release to drop it.
 */
package com.quarador.android.permission;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;

final class RequestPermissionCache {
  /**
   * Holder idiom: the instance is built the first time get or release touches SingletonHolder.
   */
  private static final class SingletonHolder {
    private static final RequestPermissionCache INSTANCE = new RequestPermissionCache();
  }

  private RequestPermissionCache() {}

  private final ArrayMap<Integer, RequestPermission> cache = new ArrayMap<>(5);

  private RequestPermission getPermission(@NonNull FragmentActivity activity) {
    // Lookup uses only the hashCode value, not the activity object itself.
    final RequestPermission permission = cache.get(activity.hashCode());
    if (permission == null) {
      return createPermission(activity);
    }
    return permission;
  }

  /**
   * 释放缓存的 RequestPermission
   */
  static void release(int hashCode) {
    SingletonHolder.INSTANCE.removePermission(hashCode);
  }

  private RequestPermission createPermission(@NonNull FragmentActivity activity) {
    final RequestPermission permission = new RequestPermission(activity);
    cache.put(activity.hashCode(), permission);
    return permission;
  }

  private void removePermission(int key) {
    cache.remove(key);
  }

  static RequestPermission get(@NonNull FragmentActivity activity) {
    return SingletonHolder.INSTANCE.getPermission(activity);
  }
}
