/*
 * Neutral button handler for a disabled schedule. It re-arms the schedule at its stored hour and
 * minute, then sets its enabled flag, and reports the outcome.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class EnableScheduleListener implements DialogInterface.OnClickListener {

final ScheduleListDialog listDialog;
	
	final int scheduleId;
	/**
	 * Row from getScheduleFields; indexes 8 and 9 hold the hour and minute.
	 */
	final String[] scheduleFields;
	


	EnableScheduleListener(ScheduleListDialog listDialog, int id, String[] fields) {
		this.listDialog = listDialog;
		this.scheduleId = id;
		this.scheduleFields = fields;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		
		try {
			// Rescheduling comes before the flag. A non-numeric hour or minute throws
			// NumberFormatException here, which the catch below handles, so the schedule stays
			// disabled.
			listDialog.backup.utilities.updateScheduleTime(scheduleId, Integer.parseInt(scheduleFields[8]), Integer.parseInt(scheduleFields[9]));
			listDialog.backup.utilities.setScheduleEnabled(scheduleId, 1);
			Utilities.showMessage(listDialog.backup.context, listDialog.backup.context.getString(R.string.Done), listDialog.backup.context.getString(R.string.ScheduleWasEnable));
		} catch (Exception e) {
			AppLog.logException(e, "e");
			Utilities.showMessage(listDialog.backup.context, listDialog.backup.context.getString(R.string.Error), listDialog.backup.context.getString(R.string.ErrorScheduleEnable) + listDialog.backup.context.getString(R.string.BreakLine) + e.getMessage());
		}
		
		
	 }  
}
