/*
 * Negative button handler for the new-schedule dialog; a click only dismisses it and saves
 * nothing.
 */
package unnamed;

import android.content.DialogInterface;

class ScheduleCancelListener implements DialogInterface.OnClickListener {

	 final ScheduleDialog scheduleDlg;
	
	
	ScheduleCancelListener(ScheduleDialog parent) {
		scheduleDlg = parent;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		
		dialog.dismiss();
		
	 }  
}
