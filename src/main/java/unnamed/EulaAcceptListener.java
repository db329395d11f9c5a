/*
 * Handles acceptance of the EULA dialog: it closes the dialog, stores acceptEULA as true so the
 * choice persists, and then shows the startup message.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MyBackup;

public class EulaAcceptListener implements DialogInterface.OnClickListener
{

	final MyBackup backup;
	
	public EulaAcceptListener(MyBackup backup)
	{
		this.backup=backup;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		backup.mainBackup.utilities.savePreference(MyBackup.appContext, "acceptEULA", true);
		backup.showStartupMessage();
	}

}
