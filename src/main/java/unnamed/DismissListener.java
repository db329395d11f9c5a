/*
 * Cancel button handler for the schedule picker shown by ScheduleButtonListener; a click only
 * dismisses that dialog.
 */
package unnamed;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final ScheduleButtonListener butListener;

	DismissListener(ScheduleButtonListener butListener) {
		this.butListener = butListener;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
