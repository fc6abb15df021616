/*
 * Stand-in for the Weex SDK's InitConfig: not served; what WXSDKEngine.initialize is given (the
 * image adapter), built through InitConfig.Builder.
 */
package org.apache.weex;

import org.apache.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {
    private final IWXImgLoaderAdapter imgAdapter;

    private InitConfig(IWXImgLoaderAdapter imgAdapter) {
        this.imgAdapter = imgAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return imgAdapter;
    }

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            this.imgAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(imgAdapter);
        }
    }
}
