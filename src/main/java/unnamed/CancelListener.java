/*
 * Cancel button of the big online backup warning. It only dismisses the dialog, so no
 * BackupListLoader is started.
 */
package unnamed;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final BackupConfirmListener confirm;
	
	CancelListener(BackupConfirmListener confirm) {
		this.confirm = confirm;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
