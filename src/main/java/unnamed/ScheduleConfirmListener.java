/*
 * Positive button handler for the new-schedule dialog. It validates the typed name and keep count
 * and copies the cleaned values into the ScheduleDialog fields. It then builds a BackupSchedule
 * from those fields plus the picked time and saves it.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class ScheduleConfirmListener implements DialogInterface.OnClickListener {
	
	final ScheduleDialog scheduleDlg;
	
	final EditText nameTxt;
	final EditText keepTxt;
	final RadioButton dayRb;

	
	ScheduleConfirmListener(ScheduleDialog parent, EditText nameTxt, EditText keepTxt, RadioButton dayRb) {
		scheduleDlg = parent;
		this.nameTxt = nameTxt;
		this.keepTxt = keepTxt;
		this.dayRb = dayRb;
	}

	public void onClick(DialogInterface dialog, int whichButton) {

       // A blank or spaces-only name shows an alert and saves nothing. A blank keep count also
       // saves nothing, but shows no alert.
       if (nameTxt.getText().toString().trim().equals(""))
          scheduleDlg.backup.utilities.showAlert(scheduleDlg.backup.context, scheduleDlg.backup.context.getString(R.string.Error), scheduleDlg.backup.context.getString(R.string.ScheduleNameNull));
       else if (!keepTxt.getText().toString().trim().equals("")) {

          scheduleDlg.name = nameTxt.getText().toString().trim();
          scheduleDlg.name = Utilities.sanitizeName(scheduleDlg.name);
          // Caps the name at 39 characters after sanitizing, the same limit as the name field's
          // length filter.
          if (scheduleDlg.name.length() > 39)
        	  scheduleDlg.name = scheduleDlg.name.substring(0, 39);
          
          // Type 0 is daily and 1 is weekly; the radio group allows only one of the two.
          if (dayRb.isChecked())
			 scheduleDlg.type = 0;
		 else
			 scheduleDlg.type = 1;

          // Non-digit text throws NumberFormatException out of onClick. The field's 3-character
          // filter keeps the value at most 999.
          scheduleDlg.keepCount = Integer.parseInt(keepTxt.getText().toString().trim());
			
          // For backupLocation 1, counts outside 1..maxWeeklyFiles become maxWeeklyFiles. For backupLocation 0,
          // only zero or negative counts become defaultDailyFiles. Other locations are not checked.
          if (scheduleDlg.backupLocation == 1 && (scheduleDlg.keepCount > scheduleDlg.backup.maxWeeklyFiles || scheduleDlg.keepCount <= 0))
        	 scheduleDlg.keepCount = scheduleDlg.backup.maxWeeklyFiles;
          else if (scheduleDlg.backupLocation == 0 && scheduleDlg.keepCount <= 0)
             scheduleDlg.keepCount = scheduleDlg.backup.defaultDailyFiles;

          // hour and minute are the values last written by ScheduleTimeListener, or the clock time
          // at which the dialog was opened.
          BackupSchedule task = new BackupSchedule(scheduleDlg.backup, scheduleDlg.name, scheduleDlg.backupLocation, scheduleDlg.type, scheduleDlg.keepCount, scheduleDlg.hour, scheduleDlg.minute);
          task.saveSchedule();
       }
    
	}
}
