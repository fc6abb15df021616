/*
 * Stand-in for the Weex SDK's WXModule: not served; the base of the native modules that pages
 * call. mWXSDKInstance is the page instance the module works for (set by whoever creates the
 * module); the lifecycle hooks do nothing here and are overridden by modules.
 */
package org.apache.weex.common;

import android.content.Intent;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
