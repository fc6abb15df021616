package com.solmera.app.extend;

import org.apache.weex.adapter.IWXImgLoaderAdapter;

/**
 * Weex图片加载适配器：WXApplication把它交给引擎初始化。
 */
public class ImageAdapter implements IWXImgLoaderAdapter {
}
