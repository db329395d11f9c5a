/*
 * Dismisses the schedule picker and starts the add-schedule path by calling
 * ScheduleListDialog.onClick with no list data.
 */
package unnamed;

import android.content.DialogInterface;

class AddScheduleListener implements DialogInterface.OnClickListener {
	
	final ScheduleButtonListener butListener;

	AddScheduleListener(ScheduleButtonListener butListener) {
		this.butListener = butListener;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		ScheduleListDialog schedDialog = new ScheduleListDialog(butListener.backup, null, true);
		// -1 equals DialogInterface.BUTTON_POSITIVE, so the add branch runs and indexMap is never
		// read.
		schedDialog.onClick(null,-1);
	}
}
