/*
 * Requests online space usage off the UI thread from the server's GetUsedOnlineSpace page with the
 * auth query appended. It then dismisses the progress dialog and posts ShowUsedSpaceRunnable,
 * which reads MainBackup's space fields, to the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;

public class UsedSpaceThread extends Thread
{
	final MyBackup backup;
	final ProgressDialog dialog;
	
	public UsedSpaceThread(MyBackup _b,ProgressDialog _dialog) {
		backup = _b;
		dialog = _dialog;
	}
	@Override
	public void run()
	{
		backup.mainBackup.utilities.requestUsedSpace(MainBackup.serverUrl  + "/" + MainBackup.serverPath + "/GetUsedOnlineSpace.aspx?"+backup.mainBackup.utilities.getAuthQuery());
		dialog.dismiss();
		backup.runOnUiThread(new ShowUsedSpaceRunnable(this));
		
	}
}
