/*
 * Keeps the application context from init, which must run before the other helpers, and uses it to
 * round dp to pixels and look up strings.
 */
package com.quarador.android.album.internal.gallery;

import android.content.Context;

final class GalleryContext {
  private static Context appContext;

  static void init(Context ctx) {
    appContext = ctx.getApplicationContext();
  }

  static Context getAppContext() {
    return appContext;
  }

  static int dpToPx(float dp) {
    return (int) (dp * GalleryContext.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
  }

  static String getStringResource(int resId) {
    return appContext.getString(resId);
  }
}
