/*
 * Keeps the new-schedule dialog's hour and minute in step with the time picker. Until the user
 * types a name, it also rebuilds the default name from the picked time and the selected type.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class ScheduleTimeListener implements TimePicker.OnTimeChangedListener {

	final ScheduleDialog dialog ;

	final RadioButton dayRb;
	final EditText nameTxt;
	
	
	ScheduleTimeListener(ScheduleDialog dialog , RadioButton dayRb, EditText nameTxt) {
		 this.dialog = dialog;
		 this.dayRb = dayRb;
		 this.nameTxt = nameTxt;
	}
	
	public void onTimeChanged(TimePicker view, int hourOfDay, int min) {
		// The time is stored even after userEdited, so the saved schedule always uses the picked
		// time.
		dialog.hour = hourOfDay;
		dialog.minute = min;
		
		if (!dialog.userEdited) {
			// The label follows the radio state, so 14:30 with Weekly selected gives the Weekly
			// label plus 14 and 30, padded by padString.
			if (dayRb.isChecked())
				nameTxt.setText(dialog.backup.context.getString(R.string.Daily)+"_"+Utilities.padString("" + dialog.hour, 2, '0', true)+"_"+Utilities.padString("" + dialog.minute, 2, '0', true));
			else 
				nameTxt.setText(dialog.backup.context.getString(R.string.Weekly)+"_"+Utilities.padString("" + dialog.hour, 2, '0', true)+"_"+Utilities.padString("" + dialog.minute, 2, '0', true));
		}
	}
}
