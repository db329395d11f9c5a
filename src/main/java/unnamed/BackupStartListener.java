/*
 * OK button of the backup selection dialog. It closes the dialog and starts a BackupPlanner,
 * reading the context owner, mode and target from the loader behind the dialog's LoaderThread.
 */
package unnamed;

import android.content.DialogInterface;

class BackupStartListener implements DialogInterface.OnClickListener {

	final ShowBackupListDialog parent;
	
	BackupStartListener(ShowBackupListDialog parent)
	{
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// close this dialog
		dialog.dismiss();

		// delegate to backup planner
		new BackupPlanner(parent.thread.loader.mainBackup,0,parent.thread.loader.mode,parent.thread.loader.target,0).startBackup();


	}

}
