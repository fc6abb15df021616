/*
 * Reads and writes plain text on the system clipboard through the application context from
 * BridgeUtils; each call fetches the ClipboardManager anew, and nothing happens when it is null.
 */
package com.quarador.android.web.a.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.quarador.android.web.bridge.BridgeUtils;

public final class ClipboardUtils {

    /**
     * 获取粘贴板上的剪切文本信息
     *
     * @return 粘贴文本
     */
    public static String getClipboardText() {
        // Stays null when there is no clipboard service or no clip with items; only the first item
        // is read, and an item without text gives an empty string.
        String result = null;

        ClipboardManager clipboardManager = getClipboardManager();
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence text = clipData.getItemAt(0).getText();
                result = text == null ? "" : text.toString();
            }
        }

        return result;
    }

    /**
     * 将特定文本拷贝到粘贴板上
     *
     * @param text 将要拷贝的文本
     * @return 成功标志
     */
    public static boolean copyToClipboard(String text) {
        boolean result = false;

        // Returns true once the clip is set; the clip has no label and carries the text as given.
        ClipboardManager clipboardManager = getClipboardManager();
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, text);
            clipboardManager.setPrimaryClip(clipData);
            result = true;
        }

        return result;
    }

    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) BridgeUtils.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
