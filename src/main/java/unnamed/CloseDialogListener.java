/*
 * Close button handler for the schedule detail dialog that ScheduleListDialog builds; a click only
 * dismisses that dialog.
 */
package unnamed;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	

	final ScheduleListDialog listDialog;

	CloseDialogListener(ScheduleListDialog listDialog) {
		this.listDialog = listDialog;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
