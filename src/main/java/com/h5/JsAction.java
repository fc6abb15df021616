/*
 * Base class for native actions started from a web page. Subclasses implement handleAction and
 * answer through callback, which runs on the Handler injected by HandleJSMessage.
 */
package com.h5;

import android.os.Handler;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.solmera.app.QuaradorWeexFatherActivity;

public abstract class JsAction {
	private Handler handler;

	public abstract void handleAction(WebView webview, QuaradorWeexFatherActivity context, JsMessage jsonmessage);

	public void setHandler(Handler hand) {
		this.handler = hand;
	}

	/**
	 * Nothing is sent when no handler was set or an argument is null or empty. For example,
	 * callback "cb" with msg {code:1} loads javascript:cb({"code":1}).
	 */
	public void callback(final WebView webview, final String callback, final Object msg) {
		if (webview == null || msg == null || callback==null || "".equals(callback)) {
			return;
		}
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					final String result = msg != null ? JSON.toJSONString(msg) : "";
					final String url = "javascript:" + callback + "(" + result + ")";
					webview.loadUrl(url);
				}
			});
		}
	}
}
