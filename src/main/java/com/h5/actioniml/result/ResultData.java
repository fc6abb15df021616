package com.h5.actioniml.result;

import com.h5.JsMessage;

/**
 * The answer sent back to the page's JS callback as JSON: code (1 success, 0 failure), message,
 * the request it answers and the result text.
 */
public class ResultData {
    private int code;
    private String msg;
    private JsMessage params;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JsMessage getParams() {
        return params;
    }

    public void setParams(JsMessage params) {
        this.params = params;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
