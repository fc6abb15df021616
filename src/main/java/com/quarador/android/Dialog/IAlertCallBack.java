package com.quarador.android.Dialog;

/**
 * Lets a dialog listener close the dialog it belongs to.
 */
public interface IAlertCallBack {

	public void onCancel();
}
