/*
 * Static helpers for Android UI chores: one shared loading dialog, snackbars, showing and hiding
 * the soft keyboard, and the current time as text. Both show methods keep the dialog in the single
 * static field mWaitDialog, and both dismiss methods clear that field. So only one dialog exists
 * at a time, and a show after a dismiss builds a new dialog bound to that caller's Context. The
 * first pair checks that the Activity is alive and catches exceptions from show and dismiss;
 * showWaitDialog2 instead returns early when a dialog is already visible.
 */
package com.quarador.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 项目中一些常用工具类
 */
public final class DZZWTools {

    private DZZWTools() {
    }

    private static Toast mToast;
    /**
     * Shared by both show and dismiss pairs. While it is non-null it is reused, so the dialog
     * keeps the Context it was built with until a dismiss method sets it back to null.
     */
    private static WaitDialog mWaitDialog;

    public static void showWaitDialog(Context aty) {

        // A null Context or any Context that is not an Activity counts as not alive, so nothing is
        // shown for an application or service context.
        if (notAlive(aty)) return;

        // Builds a dialog only when none is cached; an existing one is shown again as it is.
        createDialog(aty);

        try {
            mWaitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissDialog() {
        try {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismiss threw, so the next show always builds a fresh dialog.
        mWaitDialog = null;
    }


    public static void showSnackbar(Context context, String msg, int duration) {
        if (context instanceof Activity) {
            if (TextUtils.isEmpty(msg)) return;
            // Any negative duration becomes Snackbar.LENGTH_LONG; zero and positive values pass
            // through unchanged.
            duration = duration < 0 ? Snackbar.LENGTH_LONG : duration;
            // The decor view is the window's root, so the snackbar can attach without the caller
            // giving a view.
            Snackbar.make(((Activity) context).getWindow().getDecorView(), msg, duration).show();
        }
    }

    /**
     * 判断是否无效
     */
    private static boolean notAlive(Context aty) {
        if (null != aty && aty instanceof Activity) {
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final Activity atyCasted = (Activity) aty;
                if (atyCasted.isDestroyed() || atyCasted.isFinishing()) {
                    return true;
                }
                return false;
            } else {
                return ((Activity) aty).isFinishing();
            }
        } else {
            return true;
        }
    }

    private static void createDialog(Context aty) {
        if (mWaitDialog == null) {
            // The second null test inside the lock stops two threads that both saw null from
            // building two dialogs.
            synchronized (DZZWTools.class) {
                if (mWaitDialog == null) {
                    mWaitDialog = new WaitDialog(aty);
                }
            }
        }
    }


    /**
     * 显示加载进度对话框
     */
    public static void showWaitDialog2(Context aty) {

        // A visible dialog is left as it is, so calling again while it shows does nothing.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            return;
        }

        // Reached only when no dialog is visible, so any hidden cached dialog is dropped and a new
        // one is built below for aty.
        dismissDialog2();

        if (mWaitDialog == null) {
            synchronized (DZZWTools.class) {
                if (mWaitDialog == null) {
                    mWaitDialog = new WaitDialog(aty);
                }
            }
        }
        try {
            mWaitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消加载进度对话框显示
     */
    public static void dismissDialog2() {
        // There is no try here: an exception from dismiss reaches the caller and leaves the field
        // unchanged.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }


    /**
     * 隐藏软件盘
     */
    public static void hideSoftInput(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when nothing has focus; the NullPointerException that
            // follows is caught below, and the call then does nothing.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示软件盘
     */
    public static void showSoftInput(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Toggles only when the manager reports itself inactive; HIDE_IMPLICIT_ONLY is the
            // hide flag passed to the toggle.
            if (!imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 每次新建SimpleDateFormat，避免其线程不安全问题
     */
    public static String getSystemTime(String pattern) {
        // Uses the default locale and time zone. A malformed pattern makes the constructor throw
        // IllegalArgumentException to the caller.
        return new SimpleDateFormat(pattern).format(new Date());
    }

}
