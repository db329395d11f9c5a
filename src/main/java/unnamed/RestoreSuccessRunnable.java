/*
 * Shows the Done message after a successful restore, reaching MainBackup through the restore
 * thread and the RestoreConfirmListener that started it.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;

class RestoreSuccessRunnable implements Runnable
{
	final ContactsBookmarksRestoreThread parent;
	RestoreSuccessRunnable(ContactsBookmarksRestoreThread parent)
	{
		this.parent = parent;
	}
	
	public void run()
	{
		parent.parent.backup.utilities.showMessage(parent.parent.backup.context,
				parent.parent.backup.context.getString(R.string.Done),
				parent.parent.backup.context.getString(R.string.RestoreSuccess));
	}

}
