package unnamed;

import android.content.DialogInterface;

/**
 * Cancel of the apps & media list: closes it, nothing runs.
 */
class BackupListCancelListener implements DialogInterface.OnClickListener {

	final ShowBackupListDialog parent;

	BackupListCancelListener(ShowBackupListDialog parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
