/*
 * Turns a Back key press on the backup dialog into a cancel. It closes that dialog, shows a
 * spinner, sets MainBackup.backupCancelled and interrupts MainBackup.backupThread. It then hands
 * the wait to a CancelWaitThread, together with the backupCanceled text and the spinner.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class BackupCancelListener implements DialogInterface.OnKeyListener {
	
	int category, option;
	String backupName;
	Context context;
	
	public BackupCancelListener(Context context, int category, int option, String backupName) {
		this.category = category;
		this.option = option;
		this.backupName = backupName;
		this.context = context;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
        // Only the key-down event counts, so one press cancels once. Other keys and the key-up
        // return false and go on to the dialog's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))  {
        		dialog.dismiss();
        		ProgressDialog progressDialog = ProgressDialog.show(
    					MyBackup.appContext, MyBackup.appContext.getString(R.string.PleaseWait),
    					MyBackup.appContext.getString(R.string.CancelingDialog), true);
    			// The flag is set before the interrupt, so it is already true when the interrupt
    			// reaches backupThread.
    			MainBackup.backupCancelled = true;
    			MainBackup.backupThread.interrupt();

    			// The wait for the backup to end runs off the UI thread.
    			new CancelWaitThread(MainBackup.backupThread, context, context.getString(R.string.backupCanceled), progressDialog).start();
    			
    			// Returning true consumes the Back press, so the dialog does not handle it a
    			// second time.
    			handled = true;
        }

		
		return handled;
			
		}
}
