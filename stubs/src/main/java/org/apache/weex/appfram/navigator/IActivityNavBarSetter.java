/*
 * Stand-in for the Weex SDK's activity nav-bar setter interface: not served; the app gives one to
 * WXSDKEngine.setActivityNavBarSetter, and the engine hands it a page's navigator push and pop
 * (the JSON parameter as sent). Only the two members the app implements are declared.
 */
package org.apache.weex.appfram.navigator;

public interface IActivityNavBarSetter {

    boolean push(String param);

    boolean pop(String param);
}
