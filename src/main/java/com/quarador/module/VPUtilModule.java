// Only registered under the name "VPUtilModule" (WXDelegate); nothing in the app calls a member of it.
package com.quarador.module;

import org.apache.weex.common.WXModule;

public class VPUtilModule extends WXModule {
}
