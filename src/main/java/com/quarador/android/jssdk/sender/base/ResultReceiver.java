/*
 * Receives the raw ResultData for a sent request; implementations convert it themselves.
 */
package com.quarador.android.jssdk.sender.base;

import com.quarador.android.jssdk.ResultData;

public interface ResultReceiver {

    void receive(ResultData<?> response);
}
