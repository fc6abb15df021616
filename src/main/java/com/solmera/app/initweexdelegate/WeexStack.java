/*
 * Tracks open Weex activities newest first in one shared list. addWeexActivity pushes at index 0,
 * getTopWXActivity and removeTopWXActivity peek at and pop that index, and clearWXActivity
 * finishes them all.
 */
package com.solmera.app.initweexdelegate;

import com.solmera.app.QuaradorWeexFatherActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Weex页面栈，下标0为最上层页面。
 */
public class WeexStack {

    public static final List<QuaradorWeexFatherActivity> STACK = new LinkedList<>();

    public static void addWeexActivity(QuaradorWeexFatherActivity activity) {
        STACK.add(0, activity);
    }

    public static QuaradorWeexFatherActivity getTopWXActivity() {
        if (STACK.size() > 0) {
            return STACK.get(0);
        }
        return null;
    }

    public static QuaradorWeexFatherActivity removeTopWXActivity() {
        if (STACK.size() > 0) {
            return STACK.remove(0);
        }
        return null;
    }

    public static void clearWXActivity() {
        // Copying and clearing before finishing means the loop walks a snapshot, so any change
        // made to STACK while an activity finishes cannot disturb it.
        List<QuaradorWeexFatherActivity> list = new ArrayList<>(STACK);
        STACK.clear();
        for (QuaradorWeexFatherActivity activity : list) {
            activity.finish();
        }
    }
}
