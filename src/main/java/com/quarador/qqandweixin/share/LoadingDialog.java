/*
 * A loading dialog built entirely in code: a spinner image beside a text line on a rounded
 * background. The spin animation is started in show and cleared in cancel and dismiss, so the
 * image never keeps animating after the dialog closes. setProgressText replaces the default
 * 正在加载... text.
 */
package com.quarador.qqandweixin.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.qqandweixin.R;
import com.quarador.qqandweixin.login.WXPreUtil;

/**
 * 加载中Dialog
 */

public class LoadingDialog extends Dialog {
    private Context context;
    private ImageView ivProgress;
    private TextView tvInfo;

    public LoadingDialog(Context context) {
        super(context, R.style.share_WeixinLoadingDialog);
        this.context = context;
        // Runs after super so the dialog's window exists before setContentView is called.
        initDialog(context);
    }

    private void initDialog(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundResource(R.drawable.share_loading_dialog_bg);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes here are in dp and converted to pixels for the current screen. Here that is a 10
        // dp padding, a 40×40 dp icon with 15 dp side margins, and a 240×80 dp box.
        int padding = WXPreUtil.dip2px(context, 10);
        root.setPadding(padding, padding, padding, padding);
        ivProgress = new ImageView(context);
        ivProgress.setImageResource(R.drawable.share_icon_loading);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                WXPreUtil.dip2px(context, 40), WXPreUtil.dip2px(context, 40));
        LP.leftMargin = WXPreUtil.dip2px(context, 15);
        LP.rightMargin = WXPreUtil.dip2px(context, 15);
        root.addView(ivProgress, LP);

        tvInfo = new TextView(context);
        tvInfo.setTextColor(Color.parseColor("#acacac"));
        tvInfo.setText("正在加载...");
        tvInfo.setTextSize(15);
        root.addView(tvInfo);
        setContentView(root, new LinearLayout.LayoutParams(
                WXPreUtil.dip2px(context, 240), WXPreUtil.dip2px(context, 80)));

    }

    @Override
    public void show() {
        // Loaded again on every show, because cancel and dismiss clear the animation from the
        // view.
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.share_dialog_load_animation);
        ivProgress.startAnimation(animation);
        super.show();
    }

    @Override
    public void cancel() {
        // Stops the spin before the dialog closes; dismiss below does the same.
        ivProgress.clearAnimation();
        super.cancel();
    }

    @Override
    public void dismiss() {
        ivProgress.clearAnimation();
        super.dismiss();
    }

    public void setProgressText(String info) {
        tvInfo.setText(info);
    }
}
