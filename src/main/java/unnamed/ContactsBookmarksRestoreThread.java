/*
 * Worker started from RestoreConfirmListener for old data sets. Off the UI thread it restores the
 * chosen kinds, then deletes the temporary folder and the zip, dismisses the progress dialog, and
 * posts a success or error runnable to the UI thread. Both the success path and the error path
 * dismiss the dialog and release the locks.
 */
package unnamed;

import android.content.ContentResolver;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;

/**
 * mode selects what is restored: 0 contacts, 1 bookmarks, 2 both in that order. Any other value
 * restores nothing but still cleans up and reports success.
 */
class ContactsBookmarksRestoreThread extends Thread
{
	final RestoreConfirmListener parent;
	final int useWifiLock;
	final int mode;
	
	ContactsBookmarksRestoreThread(RestoreConfirmListener parent, int syncFlag, int mode)
	{
		this.parent = parent;
		this.useWifiLock = syncFlag;
		this.mode = mode;
	}


	public void run()
	{
		try
		{
			ContentResolver r = parent.backup.context.getContentResolver();
			// One DataRestorer, built with the same sync flag, serves both restores in mode 2.
			DataRestorer restorer = new DataRestorer(parent.backup, useWifiLock);
			
			if (mode==0)
			{
				restorer.restoreContacts(r);
			}
			else if (mode==1)
			{
				BookmarkRestorer.restoreBookmarks(parent.backup.context, r);
			}
			else if (mode==2)
			{
				// In mode 2 contacts go first. If they throw, bookmarks are never tried and the
				// error path runs.
				restorer.restoreContacts(r);
				BookmarkRestorer.restoreBookmarks(parent.backup.context, r);
			}

            // Temporary restore files are removed only on success; the catch path leaves them.
            Utilities.deleteFolder(MainBackup.tempFolder);
            Utilities.deleteFile(MainBackup.zipFolder + MainBackup.restoreFolder + ".zip");

			MainBackup.progressDialog.dismiss();
			
			// The runnable is only posted, and this thread goes on to release the locks without
			// waiting for the dialog.
			parent.backup.activity.runOnUiThread(new RestoreSuccessRunnable(this));
			
			// Must match the acquire condition in startRestore, or the Wi-Fi lock stays held.
			if(useWifiLock == 1)
			{
				WifiLock.release();
			}
			
			WakeLocks.releaseSecondaryWakeLock(parent.backup.context);
			
		}
		catch(Exception e)
		{
			AppLog.logException(e, "e");
			MainBackup.progressDialog.dismiss();
			
			parent.backup.activity.runOnUiThread(new RestoreErrorRunnable(this, e));
			
			if(useWifiLock == 1)
			{
				WifiLock.release();
			}

			WakeLocks.releaseSecondaryWakeLock(parent.backup.context);
		}
	}
	
}
