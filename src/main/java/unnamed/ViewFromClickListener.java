/*
 * Dialog click handler that opens the target dialog titled ViewFrom and passes the clicked index,
 * with "V", to a ManageActionHandler.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

public class ViewFromClickListener implements DialogInterface.OnClickListener {

	final MainBackup backup;
	
	ViewFromClickListener(MainBackup parent) {
		backup = parent;
	}
		
	@Override	
	public void onClick(DialogInterface dialog ,final int index) {
		MainBackup.showTargetDialog(backup.context, backup.context.getString(R.string.ViewFrom), new ManageActionHandler(backup,index, "V"));
	}

}
