/*
 * Callback payload carrying state, desc and result, which default to 1, "ok" and null. parse
 * rebuilds the generic type Result<type> through TypeUtils so the result field decodes to the
 * given type, for example String for Result<String>.
 */
package com.quarador.android.jssdk.core.protocol;

import com.quarador.android.jssdk.json.JsonHelper;
import com.quarador.android.jssdk.json.TypeUtils;

import java.lang.reflect.Type;

/**
 * @ Remark 主要作为回调包体格式的定义。
 * - 需要注意的是：当 result 结果为复合类（如 Map 对象）时，需要保证里边对象的可确定性
 * - （如代理表现为接口类别，则需要实现相关的序列化器）。
 */
public final class Result<T> {

    private int state = 1;
    private String desc = "ok";
    private T result;
    /**
     * The field is transient, so serializers that honour the modifier, such as Gson by default,
     * leave it out. Only setResultWithKey changes it from "result".
     */
    private transient String resultKey = "result";

    public static <T> Result<T> parse(String json, Type type) {
        return JsonHelper.fromJson(json, TypeUtils.parameterized(Result.class, type));
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setResultWithKey(T result, String key) {
        this.result = result;
        this.resultKey = key;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public T getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Result{state=" + state + ", desc='" + desc + "', result=" + result + "}";
    }
}
