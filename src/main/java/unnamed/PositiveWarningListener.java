/*
 * Continue button of the big online backup warning. It dismisses the dialog and starts
 * BackupListLoader with the stored destination index and the confirm listener's backup kind.
 */
package unnamed;

import android.content.DialogInterface;

class PositiveWarningListener implements DialogInterface.OnClickListener
{
	final BackupConfirmListener confirm;
	
	final int which;
	
	PositiveWarningListener(BackupConfirmListener confirm, int which) {
		this.confirm = confirm;
		this.which = which;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		new BackupListLoader(confirm.mainBackup,which,confirm.backupKind).start();
  
		}
	}
