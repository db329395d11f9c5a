/*
 * Rebuilds the default schedule name when the Daily radio button changes, unless the user has
 * already typed in the name field.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class ScheduleTypeListener implements CompoundButton.OnCheckedChangeListener {
	
	final ScheduleDialog scheduleDlg;
	
	final EditText nameTxt;


	ScheduleTypeListener(ScheduleDialog parent, EditText nameTxt) {
		scheduleDlg = parent;
		this.nameTxt = nameTxt;
	}
	 /**
	  * Attached only to the Daily button, and the radio group keeps one choice, so isChecked false
	  * means Weekly was chosen.
	  */
	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 if (!scheduleDlg.userEdited) {
		 
		 if(isChecked)
			 nameTxt.setText(scheduleDlg.backup.context.getString(R.string.Daily)+"_"+Utilities.padString("" + scheduleDlg.hour, 2, '0', true)+"_"+Utilities.padString("" + scheduleDlg.minute, 2, '0', true));
		 else
			 nameTxt.setText(scheduleDlg.backup.context.getString(R.string.Weekly)+"_"+Utilities.padString("" + scheduleDlg.hour, 2, '0', true)+"_"+Utilities.padString("" + scheduleDlg.minute, 2, '0', true));
		
		 }
	 }
}
