package com.quarador.android.web.bridge;

import android.content.Intent;

import com.quarador.android.jssdk.Response;
import com.quarador.android.result.OnActivityResultListener;
import com.quarador.android.web.R;
import com.quarador.android.web.a.util.ResourceUtils;

class ChooseResultListener implements OnActivityResultListener {

    final ChooseStartTask task;

    ChooseResultListener(ChooseStartTask task) {
        this.task = task;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {

        // Multi-select results arrive as a string array under the "output" extra, not as the
        // intent data URI; a missing array, or no intent at all (a cancel), reuses the gallery
        // failure text.
        String[] paths = data != null ? data.getStringArrayExtra("output") : null;

        if (paths != null) {

            Response.create(task.request.getCallbackId())
                    .result(paths, "localIds")
                    .notify(task.bridge.getWebView());

        } else {

            Response.create(task.request.getCallbackId())
                    .state(0)
                    .desc(ResourceUtils.getString(R.string.gallery_failed_to_get))
                    .notify(task.bridge.getWebView());
        }
    }
}
