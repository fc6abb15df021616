/*
 * Request header serialized to JSON with the keys id, eventName and version; @Expose marks these
 * fields for serializers that are set to require the annotation. methodName is transient and stays
 * local. send dispatches the request through the ReceiverRegistry singleton.
 */
package com.quarador.android.jssdk.core.protocol.request;

import android.webkit.WebView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quarador.android.jssdk.Request;
import com.quarador.android.jssdk.json.JsonHelper;
import com.quarador.android.jssdk.receiver.base.ReceiverRegistry;

public abstract class BaseRequest {

    @SerializedName("id")
    @Expose
    private int callbackId;

    @SerializedName("eventName")
    @Expose
    private String eventName;

    @SerializedName("version")
    @Expose
    private int version = 1;

    private transient String methodName;

    public final String toJson() {
        return JsonHelper.toJson(this);
    }

    public final void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void send(WebView webView) {
        // The cast needs the runtime subclass to be a Request, otherwise ClassCastException is
        // thrown.
        ReceiverRegistry.getInstance().dispatch((Request) this, webView);
    }

    public final void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    protected final void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public final int getCallbackId() {
        return callbackId;
    }

    public final String getEventName() {
        return eventName;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final int getVersion() {
        return version;
    }
}
