/*
 * Stand-in for the Weex SDK's activity nav-bar setter interface: not served; the app gives one to
 * WXSDKEngine.setActivityNavBarSetter. No page script runs here, so the engine calls none of it.
 */
package org.apache.weex.appfram.navigator;

public interface IActivityNavBarSetter {
}
