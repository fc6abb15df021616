package com.solmera.app.extend;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.apache.weex.adapter.IWXImgLoaderAdapter;

/**
 * Weex图片加载：用Glide把url图片加载到ImageView。
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    public void setImage(String url, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        Glide.with(view.getContext()).load(url).into(view);
    }
}
