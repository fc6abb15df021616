package com.quarador.android.Dialog;

import android.view.View;

/**
 * Listener for an AlertDialog button or checkbox. The dialog sets _callback when the listener is
 * added, so onClick can close the dialog through _callback.onCancel().
 */
public abstract class AlertDialogListener {

	protected IAlertCallBack _callback = null;

	public abstract void onClick(View v);
}
