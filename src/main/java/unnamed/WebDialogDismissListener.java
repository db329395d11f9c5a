/*
 * OK button handler for the web dialog built by WebDialogRunnable. It only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class WebDialogDismissListener implements DialogInterface.OnClickListener {
	final WebDialogRunnable owner;
	
	WebDialogDismissListener(WebDialogRunnable runnable) {
		owner = runnable;
	}
	
	public void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}


}
