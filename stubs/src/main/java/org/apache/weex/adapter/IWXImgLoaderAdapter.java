/*
 * Stand-in for the Weex SDK's image-loader adapter interface: not served; the app hands one to
 * InitConfig. This renderer draws no image components, so it asks nothing of the adapter.
 */
package org.apache.weex.adapter;

public interface IWXImgLoaderAdapter {
}
