// Only registered under the name "event" (WXInitDelegate, WXApplication); nothing in the app calls a member of it.
package com.solmera.app.extend;

import org.apache.weex.common.WXModule;

public class WXEventModule extends WXModule {
}
