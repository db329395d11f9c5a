/*
 * Dialog button handler that dismisses the dialog and then finishes the activity held in
 * MyBackup.instance.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;

public class DismissFinishListener implements DialogInterface.OnClickListener {
	
	final MainBackup mainBackup;
	
	public DismissFinishListener(MainBackup m) {
		this.mainBackup = m;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		MyBackup.instance.finish();
		
	}

	
	
}
