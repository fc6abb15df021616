/*
 * Lets Weex JavaScript open the app's dialogs and learn which choice the user made. The two
 * showDialogWithTitle methods and showEditTextDialogWithTitle choose a one-, two- or three-button
 * dialog by which labels are non-empty, and answer with the pressed button's index as a string;
 * the edit-text form adds the typed text. showPullDownDialog shows a list picker and answers code
 * "0" with an index, or "-1" on cancel or on an exception while opening it.
 */
package com.solmera.app.module;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmera.app.ui.LCustomDialog;
import com.solmera.app.ui.LCustomEditTextDialog;
import com.quarador.ui.PopListDialogView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class DialogModule extends WXModule {
    @JSMethod(uiThread = true)
    public void showDialogWithTitle(final String title, final String content, final String button1, final String button2, final String button3, final JSCallback callback) {
        // Without a non-empty button1 nothing is shown and the callback is never invoked. A
        // non-empty button3 chooses the three-button form even when button2 is null or empty, and
        // button2 is then passed as given.
        if (button1 != null && !button1.isEmpty()) {
            LCustomDialog customDialog = null;
            if (button3 != null && !button3.isEmpty()) {
                customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, content, button1, button2, button3);
            } else if (button2 != null && !button2.isEmpty()) {
                customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, content, button1, button2);
            } else {
                customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, content, button1);
            }
            // This call is the only step that showDialogWithTitleNoCenter leaves out.
            customDialog.setTextContentGravity();
            customDialog.setOnClickCustomDialogListener(new LCustomDialog.OnClickCustomDialogListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    if (callback != null) {
                        Map<String, String> data = new HashMap<>();
                        // The index goes to JavaScript as a string; its numbering comes from
                        // LCustomDialog.
                        data.put("index", which + "");
                        callback.invoke(data);
                    }
                }
            });
            customDialog.show();
        }
    }

    @JSMethod(uiThread = true)
    public void showDialogWithTitleNoCenter(final String title, final String content, final String button1, final String button2, final String button3, final JSCallback callback) {
        if (button1 != null && !button1.isEmpty()) {
            LCustomDialog customDialog = null;
            if (button3 != null && !button3.isEmpty()) {
                customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, content, button1, button2, button3);
            } else if (button2 != null && !button2.isEmpty()) {
                customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, content, button1, button2);
            } else {
                customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, content, button1);
            }
            customDialog.setOnClickCustomDialogListener(new LCustomDialog.OnClickCustomDialogListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    if (callback != null) {
                        Map<String, String> data = new HashMap<>();
                        data.put("index", which + "");
                        callback.invoke(data);
                    }
                }
            });
            customDialog.show();
        }
    }

    @JSMethod(uiThread = true)
    public void showEditTextDialogWithTitle(final String title, final String content, final String hint, final String button1, final String button2, final String button3, final JSCallback callback) {
        if (button1 != null && !button1.isEmpty()) {
            LCustomEditTextDialog customEditTextDialog = null;
            if (button3 != null && !button3.isEmpty()) {
                // The labels go as an Object array of one to three entries, following the same
                // button1/button2/button3 rule as the methods above.
                customEditTextDialog = new LCustomEditTextDialog(mWXSDKInstance.getContext(), title, content, hint, new Object[]{button1, button2, button3});
            } else if (button2 != null && !button2.isEmpty()) {
                customEditTextDialog = new LCustomEditTextDialog(mWXSDKInstance.getContext(), title, content, hint, new Object[]{button1, button2});
            } else {
                customEditTextDialog = new LCustomEditTextDialog(mWXSDKInstance.getContext(), title, content, hint, new Object[]{button1});
            }
            customEditTextDialog.setOnClickCustomEditTextDialogListener(new LCustomEditTextDialog.OnClickCustomEditTextDialogListener() {
                @Override
                public void onClick(Dialog dialog, int which, String editText) {
                    if (callback != null) {
                        Map<String, String> data = new HashMap<>();
                        data.put("index", which + "");
                        data.put("message", editText);
                        callback.invoke(data);
                    }
                }
            });

            customEditTextDialog.show();
        }
    }

    @JSMethod(uiThread = true)
    public void showPullDownDialog(final List<String> list, final JSCallback callback) {
        // One map is shared by the click listener, the cancel listener and the catch block, and
        // each fills it before invoking the callback.
        final Map<String, String> data = new HashMap<>();
        try {
            // A one-element array lets onClickIndex set a flag that the cancel listener reads,
            // since captured locals must be effectively final. The flag keeps a confirmed pick
            // from being followed by a "-1" answer when OK closes the dialog.
            final boolean[] confirmed = {false};
            PopListDialogView popListDialogView = new PopListDialogView(mWXSDKInstance.getContext());
            popListDialogView.setOnClickIndexListener(new PopListDialogView.OnClickIndexListener() {
                @Override
                public void onClickIndex(int position) {
                    confirmed[0] = true;
                    // The flag is set before this range check, and positions outside the list send
                    // nothing.
                    if (position >= 0 && position < list.size()) {
                        data.put("code", "0");
                        data.put("index", String.valueOf(position));
                        callback.invoke(data);
                    }
                }
            });
            // Cancel, or a tap outside the wheel, answers code "-1"; OK closes through cancel too.
            popListDialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!confirmed[0]) {
                        data.put("code", "-1");
                        callback.invoke(data);
                    }
                }
            });
            // Both listeners are attached before the data is set and the dialog is shown.
            popListDialogView.setData(list);
            popListDialogView.show();
        } catch (Exception e) {
            e.printStackTrace();
            data.put("code", "-1");
            callback.invoke(data);
        }
    }
}
