// Only registered under the name "WebModule" (WXDelegate); nothing in the app calls a member of it.
package com.quarador.module;

import org.apache.weex.common.WXModule;

public class WebModule extends WXModule {
}
