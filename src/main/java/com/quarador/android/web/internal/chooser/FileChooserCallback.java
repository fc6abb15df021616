/*
 * Lets chooser dialogs cancel a pending file request or pass an activity result back.
 */
package com.quarador.android.web.internal.chooser;

import com.quarador.android.result.OnActivityResultListener;

public interface FileChooserCallback extends OnActivityResultListener {
    void cancel();
}
