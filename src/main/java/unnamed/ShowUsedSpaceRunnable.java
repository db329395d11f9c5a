/*
 * Runs on the UI thread after UsedSpaceThread has made its request. It builds a message with the
 * used and free online space, and shows it in an upgrade dialog when appType is 1, or in a plain
 * message dialog otherwise.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class ShowUsedSpaceRunnable implements Runnable
{
	final UsedSpaceThread thread;
	ShowUsedSpaceRunnable(UsedSpaceThread _t)
	{
		thread = _t;
	}
	@Override
	public void run()
	{
		// Used space rounds up and free space rounds down, to whole MB of 1,000,000 bytes: with
		// 2,500,000 used of 10,000,000, the message shows 3MB used and 7MB free.
		String message = thread.backup.getString(R.string.BreakLine) + thread.backup.getString(R.string.UsedSpaceOnline) + 
				(long)Math.ceil(MainBackup.onlineSpaceUsed/1000000.0) + "MB" +
				thread.backup.getString(R.string.BreakLine) + thread.backup.getString(R.string.FreeSpaceOnline) +
				(long)Math.floor(MainBackup.onlineSpaceTotal-MainBackup.onlineSpaceUsed)/1000000L + "MB" +
				thread.backup.getString(R.string.BreakLine)  +
				thread.backup.getString(R.string.BreakLine);
		
		if (MainBackup.appType==1)
		{
			message += thread.backup.getString(R.string.ProHasMoreSpace);
			
			thread.backup.mainBackup.utilities.showUpgradeDialog(thread.backup, thread.backup.getString(R.string.Space), message);
		}
		else
		{
			thread.backup.mainBackup.utilities.showMessageDialog(thread.backup, thread.backup.getString(R.string.Space), message);			
		}
	}
}
