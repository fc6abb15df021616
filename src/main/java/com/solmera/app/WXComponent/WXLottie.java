// Only registered as the component "lottie" (WXInitDelegate, WXApplication); nothing in the app calls a member of it.
package com.solmera.app.WXComponent;

import org.apache.weex.ui.component.WXComponent;

public class WXLottie extends WXComponent {
}
