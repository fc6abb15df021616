/*
 * Provides one page of the image viewer: a full-size PhotoView with a centered loading spinner and
 * a centered retry label stacked over it. setUrl stores the URL and uses a Glide request listener
 * to decide which overlay is visible. Tapping the retry label calls setUrl again with the stored
 * URL. Photo taps are forwarded to a listener that may be set after construction.
 */
package com.solmera.app.module;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solmera.app.ui.LTextViewBg;
import com.solmera.app.util.Util;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片预览单元格
 */
public class ListImageItemView extends RelativeLayout implements View.OnClickListener{
    private Context mContext;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private LTextViewBg reloadTextView;
    /**
     * Read at tap time, so it can be set or replaced after initUI; while it is null, taps are
     * ignored.
     */
    private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;
    private String url;

    public ListImageItemView(Context context) {
        super(context);
        mContext = context;
        initUI(context);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
        this.onPhotoTapListener = onPhotoTapListener;
    }

    private void initUI(Context context){
        photoView = new PhotoView(context);
        // Registered once here; it forwards to the onPhotoTapListener field, which ImageModule
        // sets after constructing the view.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(onPhotoTapListener != null){
                    onPhotoTapListener.onPhotoTap(view,x,y);
                }
            }
        });
        addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //圆环
        progressBar = new ProgressBar(context);
        // The spinner and the retry label both start hidden; setUrl decides which one, if either,
        // is shown.
        progressBar.setVisibility(GONE);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(Util.dip2px(context,40), Util.dip2px(context,40));
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar,progressBarParams);

        //重新加载
        reloadTextView = new LTextViewBg(context);
        int padding = Util.dip2px(context,5);
        reloadTextView.setPadding(padding,padding,padding,padding);
        // The view handles its own clicks, and onClick reacts only to this label.
        reloadTextView.setOnClickListener(this);
        reloadTextView.setGravity(Gravity.CENTER);
        reloadTextView.setVisibility(GONE);
        reloadTextView.setTextColor(Color.BLACK);
        reloadTextView.setText("加载失败，请重试。");
        reloadTextView.setTextSize(12f);
        reloadTextView.setBackgroundColor(Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,Util.dip2px(context,5),Color.TRANSPARENT,Color.WHITE);
        RelativeLayout.LayoutParams reloadTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context,35));
        reloadTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(reloadTextView,reloadTextViewParams);
    }

    public void setUrl(String url){
        this.url = url;
        // A null or empty URL skips the request and shows the retry label directly; tapping retry
        // then just repeats this branch.
        if(url != null && !url.isEmpty()) {
            // Showing the spinner and hiding the retry label first clears the state left by an
            // earlier failed attempt.
            progressBar.setVisibility(VISIBLE);
            reloadTextView.setVisibility(GONE);
            Glide.with(mContext).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(GONE);
                    reloadTextView.setVisibility(VISIBLE);
                    // Returning false leaves Glide's normal failure handling in place; the
                    // listener only swaps the overlays.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(GONE);
                    reloadTextView.setVisibility(GONE);
                    // Returning false lets Glide still put the drawable into the PhotoView, and
                    // both overlays are hidden.
                    return false;
                }
            }).into(photoView);
        }else {
            progressBar.setVisibility(GONE);
            reloadTextView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == reloadTextView){
            // Reloads with the URL kept by the last setUrl call, which shows the spinner again and
            // starts a new request.
            setUrl(url);
        }
    }
}
