/*
 * OK-button handler for ScrollMessageTask dialogs; it dismisses the dialog and keeps a reference
 * to the task that created it.
 */
package unnamed;

import android.content.DialogInterface;

class ScrollDismissListener implements DialogInterface.OnClickListener {
	final ScrollMessageTask task;

	ScrollDismissListener(ScrollMessageTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
