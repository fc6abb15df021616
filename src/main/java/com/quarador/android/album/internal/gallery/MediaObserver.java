package com.quarador.android.album.internal.gallery;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/* package-private */ final class MediaObserver extends ContentObserver {

  private final Context context;

  private MediaListener listener;

  public MediaObserver(Context context) {
    // Change callbacks are delivered on the main looper.
    super(new Handler(Looper.getMainLooper()));
    this.context = context;
    // Changes are only forwarded when the context implements MediaListener; otherwise they are
    // ignored.
    if (context instanceof MediaListener) {
      listener = (MediaListener) context;
    }
  }

  /* package-private */ static MediaObserver register(Context context) {
    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    MediaObserver observer = new MediaObserver(context);
    try {
      // Watches the external images URI and its descendants, where the provider notifies each
      // item's change. A failed registration is printed and the observer is still returned.
      context.getContentResolver().registerContentObserver(uri, true, observer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return observer;
  }

  /* package-private */ void unregister() {
    if (context != null) {
      try {
        context.getContentResolver().unregisterContentObserver(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
  }

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    // This overload forwards to the listener. The one-argument form only calls super.
    super.onChange(selfChange, uri);
    // The system's image media has changed
    if (listener != null) {
      listener.onMediaChanged(uri);
    }
  }

  /* package-private */ interface MediaListener {
    void onMediaChanged(Uri uri);
  }
}
