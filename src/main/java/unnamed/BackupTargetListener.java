/*
 * Handles a pick in the backup-type list. The picked index becomes the target of a
 * BackupConfirmListener with kind "B", which then handles the destination choice in the dialog
 * opened by MainBackup.showTargetDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

public class BackupTargetListener implements DialogInterface.OnClickListener {

	final MainBackup mainBackup;
	
	BackupTargetListener(MainBackup m) {
		this.mainBackup = m;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		
		
		
		 MainBackup.showTargetDialog(mainBackup.context, mainBackup.context.getString(R.string.BackupTo), new BackupConfirmListener(mainBackup,which, "B"));
	}

}
