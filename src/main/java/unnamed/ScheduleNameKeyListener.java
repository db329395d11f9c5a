/*
 * Marks the schedule name as user-edited on any key event in the name field. It returns false, so
 * the field still handles the key normally.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

class ScheduleNameKeyListener implements View.OnKeyListener {

	final ScheduleDialog scheduleDlg;
	
	
	ScheduleNameKeyListener(ScheduleDialog parent) {
		scheduleDlg = parent;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		scheduleDlg.userEdited = true;
		
		return false;
	}

}
