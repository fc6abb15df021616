/*
 * Broadcasts a named global event to every page in WeexStack.STACK that has a Weex instance,
 * calling fireGlobalEventCallback on each with the same key. When params is non-null, each page
 * receives its own map that also carries that page's instance id under "id".
 */
package com.solmera.app.util;

import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.initweexdelegate.WeexStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendGlobalMessageUtil {
    public static void sendGlobalMessage(String key, Map<String, Object> params){
        List<QuaradorWeexFatherActivity> stackList = WeexStack.STACK;
        if (stackList!=null && stackList.size()>0){
            for (QuaradorWeexFatherActivity weexStack:stackList){
                if (weexStack!=null && weexStack.mWXSDKInstance!=null){
                    // A null params is passed on as null, with no id added.
                    if (params!=null){
                        // Each page gets its own copy, so its "id" is not overwritten by the next one.
                        params = new HashMap<String, Object>(params);
                        params.put("id", weexStack.mWXSDKInstance.getInstanceId());
                    }
                    weexStack.mWXSDKInstance.fireGlobalEventCallback(key, params);
                }
            }
        }
    }
}
