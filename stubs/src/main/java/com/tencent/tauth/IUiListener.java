/*
 * Stand-in for the QQ SDK's IUiListener: not served; how a share call reports back.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
