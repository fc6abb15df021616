/*
 * Implements the Weex navigator hooks. push starts a new QuaradorWeexActivity for the url in its
 * JSON argument, and pop finishes whichever activity WeexStack reports on top. Each returns false
 * when there is nothing to act on and true once it has acted.
 */
package com.solmera.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solmera.app.initweexdelegate.WeexStack;

import org.apache.weex.appfram.navigator.IActivityNavBarSetter;

/**
 * Weex导航：push打开新的Weex页面，pop关闭当前页面。
 */
public class LongirseSetter implements IActivityNavBarSetter {

    private Context context;

    public LongirseSetter(Context context) {
        this.context = context;
    }

    /**
     * @param param JSON，如 {"url":"dist/next.js"}
     */
    @Override
    public boolean push(String param) {
        // Text that is not valid JSON throws from fastjson. A missing or empty url returns false
        // without starting anything.
        JSONObject jsonObject = JSONObject.parseObject(param);
        String url = jsonObject == null ? null : jsonObject.getString("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(context, QuaradorWeexActivity.class);
        intent.putExtra("bundleUrl", url);
        // NEW_TASK lets startActivity succeed when context is not an Activity, for example the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean pop(String param) {
        // param is ignored. The page that gets finished is the top of WeexStack, and this method
        // does not remove it from the stack.
        QuaradorWeexFatherActivity activity = WeexStack.getTopWXActivity();
        if (activity == null) {
            return false;
        }
        activity.finish();
        return true;
    }
}
