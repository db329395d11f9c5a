/*
 * Handles the restore choice, where which is the picked item and checkedItems tells which backup
 * types exist. If a matching type exists, a non-cancelable overwrite warning appears, and its Yes
 * button (RestoreYesListener) calls startRestore with this listener's mode as the sync flag.
 * Otherwise only an info message is shown. startRestore takes the locks, shows the progress dialog
 * in a shared static field and hands the work to ContactsBookmarksRestoreThread.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

/**
 * Checks that the chosen restore has its backup type present, shows the overwrite warning, then
 * starts ContactsBookmarksRestoreThread.
 */
public class RestoreConfirmListener implements DialogInterface.OnClickListener
{
	final MainBackup backup;
	/**
	 * Index 0 and index 1 are flags, where 1 means that backup type is present.
	 */
	int[] checkedItems;
	/**
	 * Passed to startRestore as syncFlag, where 1 also takes the Wi-Fi lock.
	 */
	int mode;
	
	public RestoreConfirmListener(MainBackup backup, int[] checkedItems, int mode)
	{
		this.backup = backup;
		this.checkedItems = checkedItems;
		this.mode = mode;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		// Item 0 needs flag 0, item 1 needs flag 1, and item 2 needs either. For example, with
		// flags {0,1}, which 2 proceeds while which 0 shows the error.
		if((which == 0 && checkedItems[0] == 1)||(which ==1 && checkedItems[1] == 1) || (which ==2 && (checkedItems[0] == 1 || checkedItems[1] == 1)))
		{
			LinearLayout ll = new LinearLayout(backup.context);
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(backup.context);
			TextView tv1 = new TextView(backup.context);
			tv.setText(backup.context.getString(R.string.OverwriteData) + backup.context.getString(R.string.BreakLine));
			// The sync warning goes in its own view so it can be coloured red apart from the
			// overwrite text.
			tv1.setText(backup.context.getString(R.string.SyncContactsWarning));
			tv1.setTextColor(Color.RED);
			ll.addView(tv);
			ll.addView(tv1);

			NonCancelableDialogBuilder restoreWarningBuilder = new NonCancelableDialogBuilder(backup.context);
			restoreWarningBuilder.setTitle(backup.context.getString(R.string.Info));
			restoreWarningBuilder.setView(ll);
			restoreWarningBuilder.setPositiveButton(backup.context.getString(R.string.Yes), new RestoreYesListener(this, which));
			restoreWarningBuilder.setNeutralButton(backup.context.getString(R.string.No), new RestoreNoListener(this));
	
			restoreWarningBuilder.show();
		}
		else
		{
			backup.utilities.showMessage(backup.context,
					backup.context.getString(R.string.Info),
					 	backup.context.getString(R.string.ErrorNoBackupType));
		}
		
		
	}

	/**
	 * The wake lock is always taken; the Wi-Fi lock only when syncFlag is 1. ContactsBookmarksRestoreThread
	 * releases both under the same conditions on success and on failure.
	 */
	final void startRestore(int which, int syncFlag)
	{
		WakeLocks.acquireSecondaryWakeLock(backup.context);
		
		if(syncFlag == 1)
		{
			WifiLock.acquire(backup.context);
		}
		
		// The dialog is stored in the static MainBackup field rather than kept locally.
		MainBackup.progressDialog = NonCancelableProgressDialog.showProgress(backup.context, backup.context.getString(R.string.PleaseWait), backup.context.getString(R.string.RestoringData), true);
		
		new ContactsBookmarksRestoreThread(this, syncFlag, which).start();
		
	}
	
}
