package com.quarador.android.web.internal.chooser;

import android.content.DialogInterface;

/**
 * Answers the pending file chooser callback as a cancel when the dialog is cancelled, so the page
 * receives null instead of waiting.
 */
final class CancelCallback implements DialogInterface.OnCancelListener {

    final FileChooserCallback callback;

    CancelCallback(FileChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.callback.cancel();
    }
}
