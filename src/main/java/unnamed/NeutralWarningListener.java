/*
 * "Don't ask again" button of the big online backup warning. It stores showBigDataOnlineWarning as
 * false, so BackupConfirmListener skips the warning next time, then starts BackupListLoader just
 * as the Continue button does.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class NeutralWarningListener implements DialogInterface.OnClickListener {
	
	final BackupConfirmListener confirm;
	
	/**
	 * The destination index picked in the target dialog. It is not the button index, which arrives
	 * separately as whichButton.
	 */
	final int which;
	
	NeutralWarningListener(BackupConfirmListener confirm, int which) {
		this.confirm = confirm;
		this.which = which;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // turn off warning in permanent preferences and proceed
        Utilities.savePreference(confirm.mainBackup.context, "showBigDataOnlineWarning", Boolean.valueOf(false));
        
        new BackupListLoader(confirm.mainBackup,which,confirm.backupKind).start();
		
	}

}
