/*
 * Bridges a web page's file input to a chooser dialog and the activity result. Each openChooser
 * first cancels any pending callback, stores the new one, and shows ChooserDialog with this object
 * as the FileChooserCallback. The stored callback is then answered once, through cancel or
 * onActivityResult, and cleared.
 */
package com.quarador.android.web.internal.chooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.quarador.android.web.WebLog;
import com.quarador.android.web.bridge.BridgeUtils;
import com.quarador.android.web.internal.WebHost;

/**
 * <pre>
 * 文件选择器
 * </pre>
 */
public final class FileChooser<T extends WebHost<T>> implements FileChooserCallback {

    private final T host;

    // callback
    private ValueCallback<Uri> fileCallback;
    /**
     * Answered by onActivityResult from Lollipop on, while fileCallback is answered below
     * Lollipop.
     */
    private ValueCallback<Uri[]> filesCallback;

    public FileChooser(T host) {
        this.host = host;
    }

    /**
     * 取消监听回调
     */
    @Override
    public void cancel() {
        // Sending null ends the page's request without a file, and clearing the field keeps a
        // later cancel or result from answering twice.
        if (this.fileCallback != null) {
            this.fileCallback.onReceiveValue(null);
            this.fileCallback = null;
        }
        if (this.filesCallback != null) {
            this.filesCallback.onReceiveValue(null);
            this.filesCallback = null;
        }
    }

    /**
     * 打开文件选择器
     *  @param uploadFiles 文件处理回调<br/>
     * @param params      参数
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public void openChooser(ValueCallback<Uri[]> uploadFiles,
                            WebChromeClient.FileChooserParams params) {
        // Answers any earlier request with null first, so a new request never leaves an old
        // callback waiting.
        cancel();

        this.filesCallback = uploadFiles;
        if (this.host != null) {
            // A failure while finding the activity or showing the dialog answers the new callback
            // with null and is logged; with a null host the callback stays pending until the next
            // cancel or result.
            try {
                ChooserDialog.showWithAcceptTypes(getActivity(), params.getAcceptTypes(), this);
            } catch (Exception exp) {
                cancel();
                WebLog.print(exp);
            }
        }
    }

    /**
     * 打开文件选择器
     *
     * @param uploadFile 文件处理回调<br/>
     *                   当监听一次后会置空请调用 {@link FileChooser#onActivityResult(int, Intent)}
     */
    public void openChooser(ValueCallback<Uri> uploadFile, String acceptType,
                            String capture) {
        cancel();

        this.fileCallback = uploadFile;
        if (this.host != null) {
            try {
                ChooserDialog.showWithAcceptType(getActivity(), acceptType, this);
            } catch (Exception exp) {
                cancel();
                WebLog.print(exp);
            }
        }
    }

    /**
     * 处理选择结果
     *
     * @param resultCode 结果代码
     * @param data       回调结果数据
     */
    @SuppressLint("NewApi")
    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        // Below Lollipop the picked Uri goes back only on RESULT_OK, else null; from Lollipop on,
        // parseResult turns the code and intent into the Uri array.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? data.getData() : null);
                this.fileCallback = null;
            }
        } else {
            if (this.filesCallback != null) {
                this.filesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                this.filesCallback = null;
            }
        }
    }

    private FragmentActivity getActivity() {
        return BridgeUtils.requireActivity(this.host);
    }
}
