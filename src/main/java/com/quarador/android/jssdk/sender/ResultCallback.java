/*
 * Typed ResultReceiver: receive turns the raw ResultData into a Result<T> using the type TypeUtils
 * resolves from the subclass's type argument, then passes it to onReceiveValue.
 */
package com.quarador.android.jssdk.sender;

import com.quarador.android.jssdk.ResultData;
import com.quarador.android.jssdk.core.protocol.Result;
import com.quarador.android.jssdk.sender.base.ResultReceiver;
import com.quarador.android.jssdk.util.TypeUtils;

import java.lang.reflect.Type;

public abstract class ResultCallback<T> implements ResultReceiver {

    protected abstract void onReceiveValue(Result<T> result);

    /**
     * 返回结果类型
     *
     * @return type
     */
    private Type resultType() {
        return TypeUtils.getTypeArgument(this, 0);
    }

    @Override
    public final void receive(ResultData<?> response) {
        // The type argument is resolved again on every call, with no cache.
        Result<T> result = (Result<T>) response.toResult(resultType());
        onReceiveValue(result);
    }
}
