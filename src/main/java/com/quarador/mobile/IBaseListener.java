/*
 * Contract for requesting a runtime permission with a notice message and showing its denial
 * dialog.
 */
package com.quarador.mobile;

import com.quarador.mobile.widget.OnRequestPremessionResultListener;

public interface IBaseListener {
    void requestPermission(String permission, String message, OnRequestPremessionResultListener permissionListener);
    void showNOPresessionDialog(int requestCode);
}
