/*
 * Stand-in for the Weex SDK's WXEnvironment: not served; the remote-debug flags the debug screen
 * sets before WXSDKEngine.reload().
 */
package org.apache.weex;

public class WXEnvironment {
    public static boolean sDebugServerConnectable = false;
    public static boolean sRemoteDebugMode = false;
    public static String sRemoteDebugProxyUrl = "";
}
