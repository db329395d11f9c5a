/*
 * Positive button handler in the schedule detail dialog. It cancels the schedule's alarm, deletes
 * the schedule through utilities.removeSchedule, and confirms with a message.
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

class RemoveScheduleListener implements DialogInterface.OnClickListener {

	final ScheduleListDialog listDialog;

	final int id;


	RemoveScheduleListener(ScheduleListDialog parent, int id) {
		this.listDialog = parent;
		this.id = id;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent;
		PendingIntent pendingIntent;
		AlarmManager alarmManager;

		intent = new Intent(listDialog.backup.context, RepeatingAlarm.class);
		intent.putExtra("ID", id);
		// The cancel only matches an alarm registered with this id as request code and
		// RepeatingAlarm as target; extras are ignored in the match.
		pendingIntent = PendingIntent.getBroadcast(listDialog.backup.context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager = (AlarmManager) (listDialog.backup.context.getSystemService(Context.ALARM_SERVICE));
		alarmManager.cancel(pendingIntent);

		// The row is deleted only after the alarm is cancelled, so an exception before this point
		// leaves the schedule stored.
		listDialog.backup.utilities.removeSchedule(id);
		Utilities.showMessage(listDialog.backup.context, listDialog.backup.context.getString(R.string.Done), listDialog.backup.context.getString(R.string.ScheduleRemoved));
		
	 }  
}
