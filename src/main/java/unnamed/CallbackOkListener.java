/*
 * Closes the dialog on OK. When the CallbackDialogRunnable it came from has a callback, it calls
 * onDismissed after the close.
 */
package unnamed;

import android.content.DialogInterface;

class CallbackOkListener implements DialogInterface.OnClickListener {
	final CallbackDialogRunnable cdr;

	CallbackOkListener(CallbackDialogRunnable my_cdr) {
		cdr = my_cdr;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (cdr.callback != null)
			cdr.callback.onDismissed();
	}
}
