/*
 * Parses JSON messages sent from a web page and dispatches each one to a JsAction subclass
 * registered under its action name. handle copies action, callback and data into a JsMessage.
 * HandleAction then finds the class in the map filled through getActionMap, creates a new instance
 * by reflection, gives it the Handler built in the constructor, and runs it against the WebView
 * and activity. destroy tears the WebView down.
 */
package com.h5;

import android.os.Handler;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmera.app.QuaradorWeexFatherActivity;

import java.util.HashMap;
import java.util.Map;

public class HandleJSMessage {
	private String jsCallback;
	private Handler handler;
	private JsAction mJsAction;
	private WebView mWebView;
	private Map<String, Class<? extends JsAction>> mActionMap;
	private QuaradorWeexFatherActivity mContext;

	public HandleJSMessage(QuaradorWeexFatherActivity context, WebView webView) {
		this.mContext = context;
		this.mWebView = webView;
		handler = new Handler();
		mActionMap = new HashMap<>();
	}

	/**
	 * Returns false when parsing throws or no action is present. A null parse result leaves the
	 * message empty, so it also ends at the missing-action check.
	 */
	boolean handle(String json) {
		JsMessage jsonMessage = new JsMessage();
		try {
			JSONObject jb = JSON.parseObject(json);
			if (jb != null) {
				jsonMessage.setAction(jb.getString("action"));
				jsonMessage.setCallback(jb.getString("callback"));
				jsonMessage.setData(jb.getJSONObject("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        jsCallback = jsonMessage.getCallback();
		String action = jsonMessage.getAction();
		if (action == null) {
			return false;
		}
		return HandleAction(jsonMessage, mActionMap);
	}

	/**
	 * Keys are matched exactly and case-sensitively. The action class needs an accessible
	 * no-argument constructor for newInstance. The method still returns true if creating or
	 * running the action throws, because the exception is only printed.
	 */
	private boolean HandleAction(JsMessage jsonMessage,
                                 Map<String, Class<? extends JsAction>> actionmap) {
		for (String action : actionmap.keySet()) {
			if (action.equals(jsonMessage.getAction())) {
				try {
					mJsAction = actionmap.get(action).newInstance();
					if (mJsAction != null) {
						mJsAction.setHandler(handler);
						mJsAction.handleAction(mWebView, mContext, jsonMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}

	public Map<String, Class<? extends JsAction>> getActionMap() {
		return mActionMap;
	}

	/**
	 * Child views are removed before the WebView is destroyed. The activity reference is cleared,
	 * but the WebView field is kept.
	 */
	public void destroy(){
		if(mWebView!=null){
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		if(mContext!=null){
			mContext=null;
		}
	}
}
