/*
 * Connects a WebView's JavaScript to native actions. init configures the WebView, exposes a bridge
 * object under the name longriseweb, and creates a HandleJSMessage with the phone action already
 * registered. Pages call sendMessage with a JSON string, which is posted to the handler and passed
 * to HandleJSMessage.handle. One shared instance is reached through getInstance, although the
 * constructor is also public. addJsAction does nothing, and destroy depends on the
 * HandleJSMessage, until init has run.
 */
package com.h5;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.h5.actioniml.iml.PhoneAction;
import com.solmera.app.QuaradorWeexFatherActivity;

public class QuaradorJSBridge {
	/**
	 * Built together with the instance, so it is bound to the looper of the thread that constructs
	 * it, which for the shared instance is the first caller of getInstance.
	 */
	private Handler handler = new Handler();
    private HandleJSMessage handleJSMessage;
	private QuaradorWeexFatherActivity context;

	/**
	 * 单例
	 */
	private static final class JsBridgeHolder{
		/**
		 * Holder idiom: the JVM initializes this nested class, and so creates the instance, once
		 * and only on the first getInstance call.
		 */
		private static final QuaradorJSBridge INSTANCE=new QuaradorJSBridge();
	}
	public static QuaradorJSBridge getInstance(){
		return JsBridgeHolder.INSTANCE;
	}

	public QuaradorJSBridge(){

	}

	/**
	 * Null arguments return without any change. A second call replaces the HandleJSMessage, so
	 * actions added earlier are lost and only the phone action is registered again.
	 */
	public QuaradorJSBridge init(QuaradorWeexFatherActivity activity, WebView webView) {
		if(activity==null||webView==null){
			return this;
		}
		this.context=activity ;
		this.handleJSMessage = new HandleJSMessage(context, webView);
		addJsAction(PhoneAction.ACTION,PhoneAction.class);
        setting(activity,webView);
		return this;
	}

	/**
	 * Registering again under the same name replaces the earlier class, because the map holds one
	 * class per action.
	 */
	public QuaradorJSBridge addJsAction(String action,Class<? extends JsAction> actionClass){
		if (this.handleJSMessage != null) {
			this.handleJSMessage.getActionMap().put(action,actionClass);
		}
		return this;
	}

	/**
	 * Database and geolocation storage share one private app directory. The app cache uses a
	 * separate directory capped at 8 MB (1024 * 1024 * 8 bytes).
	 */
	private void setting(Context context,WebView webview){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			WebView.setWebContentsDebuggingEnabled(true);
		}
		WebSettings settings=webview.getSettings();

		settings.setJavaScriptEnabled(true);//支持JavaScript
		settings.setJavaScriptCanOpenWindowsAutomatically(true); //让JavaScript可以自动打开windows
		settings.setAllowFileAccess(true); //设置可以访问文件
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);//启用数据库存储
		String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);//设置数据库路径
		settings.setGeolocationEnabled(true);//启用定位
		settings.setGeolocationDatabasePath(databasePath);//设置定位的数据库路径
		settings.setDefaultTextEncodingName("utf-8");//设置页面编码
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动样式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);//本地文件页面不可读取其他来源
		}
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath()); // 设置缓存
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
        this.addJavascriptInterface(webview);
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	private void addJavascriptInterface(WebView webview){
		// JavaScript interface methods are called on a WebView background thread, so the JSON is
		// posted to the handler before it is parsed and dispatched.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void sendMessage(final String jsonStr) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							handleJSMessage.handle(jsonStr);
						}
					});
				}
			}
		}, "longriseweb");//H5中调用的对象名
	}

	public void destroy(){
		handleJSMessage.destroy();
	}
}
