/*
 * Opens PreviewActivity with a list of image URLs, putting the first URL ahead of any extra ones.
 */
package com.quarador.android.album;

import android.content.Context;
import android.content.Intent;

import com.quarador.android.album.internal.PreviewActivity;

/**
 * <p>Description: 大图预览Preview </p>
 */

public final class ImagePreview {
    private final String[] urls;

    ImagePreview(String url, String[] extraUrls) {
        if (extraUrls == null) {
            urls = new String[] { url };
        } else {
            // For example, url "a" with extras {"b","c"} gives {"a","b","c"}, while null extras
            // give a one-element array.
            urls = new String[extraUrls.length + 1];
            urls[0] = url;
            System.arraycopy(extraUrls, 0, urls, 1, extraUrls.length);
        }
    }

    public void start(Context context) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("extra_urls", urls);
        context.startActivity(intent);
    }
	
}
