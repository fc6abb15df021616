/*
 * Base for JS-bridge event receivers, generic in the parameter type P that is parsed from request
 * JSON. alive() binds this receiver and its event names to a host through ReceiverRegistry. On
 * dispatch, attach records the request's callback id, version and a weak WebView reference, then
 * calls handle. Event names and P's type are cached per concrete class name in static maps shared
 * by all instances.
 */
package com.quarador.android.jssdk.receiver.base;

import android.support.v4.util.ArrayMap;
import android.webkit.WebView;

import com.quarador.android.jssdk.Request;
import com.quarador.android.jssdk.util.JsonUtils;
import com.quarador.android.jssdk.util.TypeUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public abstract class ReceiverBase<P> {

    private static final ArrayMap<String, Type> typeCache
            = new ArrayMap<>(5);
    private static final ArrayMap<String, String[]> eventNamesCache
            = new ArrayMap<>(5);

    private int callbackId;
    private WeakReference<WebView> targetRef;
    private int version;

    /**
     * Scans only the methods declared on the concrete class and returns a one-element array from
     * the first annotated method found, or null if no method is annotated.
     */
    private String[] readEventNameAnnotation() {
        Method[] methods = getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(EventName.class)) {
                return new String[]{method.getAnnotation(EventName.class).value()};
            }
        }
        return null;
    }

    private Type resolveParamType() {
        return TypeUtils.getTypeArgument(this, 0);
    }

    private String[] getEventNames() {
        String key = getClass().getName();
        String[] names = eventNamesCache.get(key);
        // A null result is stored as null, so a class without event names repeats this lookup on
        // every call.
        if (names == null) {
            names = eventNames();
            eventNamesCache.put(key, names);
        }
        return names;
    }

    private Type getParamType() {
        String key = getClass().getName();
        Type paramType = typeCache.get(key);
        if (paramType == null) {
            paramType = resolveParamType();
            typeCache.put(key, paramType);
        }
        return paramType;
    }

    protected abstract void handle(String json, String... eventNames);

    protected String[] eventNames() {
        return readEventNameAnnotation();
    }

    /**
     * The fields are set before handle runs, so getId, getTarget and getVersion are valid inside
     * it; a later dispatch overwrites them.
     */
    final void attach(Request<String> request, WebView target) {
        callbackId = request.getCallbackId();
        version = request.getVersion();
        targetRef = new WeakReference<>(target);
        // 进行事件分发处理
        handle(request.getParams(), request.getEventName());
    }

    /**
     * 绑定接收器作为生命周期
     * 在事件分发前使用
     */
    public final LifecycleBinder<?> alive() {
        return new ReceiverBinder<>(getEventNames(), this);
    }

    protected final int getId() {
        return callbackId;
    }

    protected final WebView getTarget() {
        return targetRef.get();
    }

    protected final int getVersion() {
        return version;
    }

    protected final P parseParams(String json) {
        return JsonUtils.fromJson(json, getParamType());
    }
}
