package com.h5;

import com.alibaba.fastjson.JSONObject;

/**
 * One message from the page's JS bridge: the action name, the JS callback name and its data.
 */
public class JsMessage {
	private String action;
	private String callback;
	private JSONObject data;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
