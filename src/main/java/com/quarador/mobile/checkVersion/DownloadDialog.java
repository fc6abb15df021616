/*
 * A ProgressBar that is drawn in the platform's horizontal style.
 */
package com.quarador.mobile.checkVersion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条（水平样式）：下载线程中设置文件大小（setMax）与已下载的字节数（setProgress）
 */
public class DownloadDialog extends ProgressBar {

    public DownloadDialog(Context context) {
        this(context, null);
    }

    public DownloadDialog(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style attribute makes the bar
        // horizontal; the one-argument constructor comes here with null attributes.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
