/*
 * Shows the backup button's highlighted drawable while a finger is down and restores the normal
 * one on release or cancel.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class BackupButtonTouchListener implements View.OnTouchListener {

	final MyBackup backup;
	final ImageButton button;

	public BackupButtonTouchListener(MyBackup backup, ImageButton button) {
		this.backup = backup;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.btnbackupover);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			button.setBackgroundResource(R.drawable.btnbackup);
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}

}
