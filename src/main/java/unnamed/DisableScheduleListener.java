/*
 * Neutral button handler for an enabled schedule. It stops the schedule's repeating alarm through
 * AlarmManager, then marks the schedule row disabled. It shows a result message either way.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valratro.android.MyBackupPro.RepeatingAlarm;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class DisableScheduleListener implements DialogInterface.OnClickListener {
	
	final ScheduleListDialog listDialog;

	final int scheduleId;

	DisableScheduleListener(ScheduleListDialog listDialog, int id) {
		this.listDialog = listDialog;
		this.scheduleId = id;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent;
		PendingIntent pendingIntent;
		AlarmManager alarmManager;

		try {
			intent = new Intent(listDialog.backup.context, RepeatingAlarm.class);
			intent.putExtra("ID", scheduleId);
			// AlarmManager.cancel matches on the request code and the Intent's target class, not
			// the extras. The schedule id is the request code, so this only finds the alarm if it
			// was registered with the same id and RepeatingAlarm.
			pendingIntent = PendingIntent.getBroadcast(listDialog.backup.context, scheduleId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager = (AlarmManager) (listDialog.backup.context.getSystemService(Context.ALARM_SERVICE));
			alarmManager.cancel(pendingIntent);

			// Runs only after the cancel succeeds; 0 is the disabled value that ScheduleListDialog
			// reads back as "not 1".
			listDialog.backup.utilities.setScheduleEnabled(scheduleId, 0);
			Utilities.showMessage(listDialog.backup.context, listDialog.backup.context.getString(R.string.Done), listDialog.backup.context.getString(R.string.ScheduleWasDisabled));
		} catch (Exception e) {
			AppLog.logException(e, "e");
			Utilities.showMessage(listDialog.backup.context, listDialog.backup.context.getString(R.string.Error), listDialog.backup.context.getString(R.string.ErrorScheduleDisable) + listDialog.backup.context.getString(R.string.BreakLine) + e.getMessage());
		}

	}

}
