/*
 * Stand-in for the Weex SDK's IWXRenderListener: not served; how a WXSDKInstance reports a render
 * to its host (view created, render or refresh done, or an exception).
 */
package org.apache.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
