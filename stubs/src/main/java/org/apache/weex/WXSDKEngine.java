/*
 * Stand-in for the Weex SDK's WXSDKEngine: not served; an engine registry. It keeps the custom
 * options, the modules and components registered under the names pages use, the init config and
 * the nav-bar setter, and counts reloads. The static getters let tests read what was registered.
 */
package org.apache.weex;

import android.app.Application;
import android.text.TextUtils;

import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.common.WXException;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, String> sCustomOptions = new LinkedHashMap<String, String>();
    private static final Map<String, Class<? extends WXModule>> sModules = new LinkedHashMap<String, Class<? extends WXModule>>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new LinkedHashMap<String, Class<? extends WXComponent>>();
    private static volatile boolean sInitialized;
    private static volatile InitConfig sInitConfig;
    private static volatile IActivityNavBarSetter sNavBarSetter;
    private static volatile int sReloadCount;

    public static synchronized void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    public static void initialize(Application application, InitConfig config) {
        sInitConfig = config;
        sInitialized = true;
    }

    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("registerModule: empty name or class (" + moduleName + ")");
        }
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static synchronized boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (TextUtils.isEmpty(type) || clazz == null) {
            throw new WXException("registerComponent: empty type or class (" + type + ")");
        }
        sComponents.put(type, clazz);
        return true;
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }

    /** Restarts the (absent) script engine: only counted here. */
    public static synchronized void reload() {
        sReloadCount++;
    }

    public static synchronized Map<String, String> getCustomOptions() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(sCustomOptions));
    }

    public static synchronized Map<String, Class<? extends WXModule>> getModules() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Class<? extends WXModule>>(sModules));
    }

    public static synchronized Map<String, Class<? extends WXComponent>> getComponents() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Class<? extends WXComponent>>(sComponents));
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static InitConfig getInitConfig() {
        return sInitConfig;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sNavBarSetter;
    }

    public static int getReloadCount() {
        return sReloadCount;
    }
}
