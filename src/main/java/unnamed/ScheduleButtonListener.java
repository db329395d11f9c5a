/*
 * Click handler for the schedule button. It lists the existing schedules with an Add choice, or
 * goes straight to adding when there are none.
 */
package unnamed;

import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

public class ScheduleButtonListener implements View.OnClickListener {

	
	final MainBackup backup;
	
	public ScheduleButtonListener(MainBackup parent) {
		backup = parent;
    }


	@Override
    public void onClick(View v) {

	      // When scheduling is not possible, the click does nothing at all.
	      if (backup.utilities.canSchedule()) {
	         // res[0] holds the prompt strings; res[1] is the position-to-index Hashtable that
	         // ScheduleListDialog reads as indexMap.
	         Object[] res = backup.utilities.getScheduleList();
	         if (res != null) {
	            String[] prompts = (String[]) res[0];
	            NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(backup.context);
	            builder.setTitle(backup.context.getString(R.string.WhichScheduler)).setItems(prompts, new ScheduleListDialog(backup, res, true))
	                  .setPositiveButton(backup.context.getString(R.string.Add), new AddScheduleListener(this))
	                  .setNeutralButton(backup.context.getString(R.string.Cancel), new DismissListener(this)).show();
	         } else {
	            // With no schedules there is nothing to pick, so the add branch runs directly,
	            // using the BUTTON_POSITIVE value -1.
	            ScheduleListDialog dialog = new ScheduleListDialog(backup, null, true);
	            dialog.onClick(null, -1);
	         }

	      }
    }

}
