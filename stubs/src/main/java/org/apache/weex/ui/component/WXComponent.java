/*
 * Stand-in for the Weex SDK's WXComponent: not served; the base type of native components that
 * WXSDKEngine.registerComponent accepts. No page is interpreted here, so none is instantiated.
 */
package org.apache.weex.ui.component;

public abstract class WXComponent {
}
