/*
 * Handles a tap on a file chooser dialog entry by running the matching ChooserItem with the
 * pending callback, unless no album is available.
 */
package com.quarador.android.web.internal.chooser;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.quarador.android.web.R;
import com.quarador.android.web.bridge.BridgeUtils;
import com.quarador.android.web.internal.chooser.item.ChooserItem;

import java.util.List;

final class AlbumClickListener implements DialogInterface.OnClickListener {

    /**
     * Supplies the message text and the application context for the toast.
     */
    final FragmentActivity activity;
    final List<ChooserItem> items;
    final FileChooserCallback callback;

    AlbumClickListener(FragmentActivity activity, List<ChooserItem> items, FileChooserCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no album available, a toast is shown, no item is selected and the pending
        // callback is answered as a cancel.
        if (!BridgeUtils.isAlbumAvailable()) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.str_load_album), Toast.LENGTH_SHORT).show();
            this.callback.cancel();
            return;
        }

        // which indexes the list directly, since ChooserDialog builds the entry names from this
        // same list in the same order.
        items.get(which).select(this.callback);
    }
}
