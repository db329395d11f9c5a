/*
 * Dialog button listener that dismisses the clicked dialog and then finishes the activity kept in
 * the static MyBackup.instance; the which argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MyBackup;

public class EulaDeclineListener implements
		DialogInterface.OnClickListener {

	final MyBackup backup;

	public EulaDeclineListener(MyBackup backup) {
		this.backup = backup;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Finishes the static instance, not the backup held by this listener.
		MyBackup.instance.finish();

	}

}
