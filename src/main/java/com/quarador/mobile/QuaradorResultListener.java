/*
 * Callback that delivers one untyped result object to its receiver.
 */
package com.quarador.mobile;

public interface QuaradorResultListener {

    void onResult(Object result);

}
