/*
 * Keeps one static Toast, so that a new message replaces the text on screen instead of queueing
 * another toast. The first call creates it with a long duration bound to that call's context, and
 * later calls reuse it with a short duration.
 */
package com.quarador.library.camera;

import android.content.Context;
import android.widget.Toast;

public class PictureUIUtils {
    public static Toast mToast;

    /**
     * 公共提示时间toast
     *
     * @param context 上下文
     * @param text    提示内容
     */
    public static void showToast(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
