/*
 * Lazily created singleton holding one server base address, replaced on each setServerUrl call.
 */
package com.quarador.mobile;

/**
 * 全局设置：版本检查时记下的服务器根地址
 */
public class WeexGlobal {
    private static WeexGlobal instance;
    private String serverUrl;

    public static synchronized WeexGlobal getInstance() {
        if (instance == null) {
            instance = new WeexGlobal();
        }
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
