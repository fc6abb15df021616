/*
 * Stand-in for BindingX's Weex plugin entry: not served; plain. BindingX drives animations from
 * page scripts, which are not run here, so there is nothing to register.
 */
package com.alibaba.android.bindingx.plugin.weex;

import org.apache.weex.common.WXException;

public class BindingX {
    public static void register() throws WXException {
    }
}
