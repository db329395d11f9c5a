package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class BackupCancelListener implements DialogInterface.OnKeyListener {
	
	int flags, count;
	String label;
	Context c;
	
	public BackupCancelListener(Context context, int fs, int c, String l) {
		flags = fs;
		count = c;
		label = l;
		this.c = context;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))  {
        		dialog.dismiss();
        		ProgressDialog progress2 = ProgressDialog.show(
    					MyBackup.appContext, MyBackup.appContext.getString(R.string.PleaseWait),
    					MyBackup.appContext.getString(R.string.CancelingDialog), true);
    			MainBackup.backupCancelled = true;
    			MainBackup.backupThread.interrupt();

    			// The wait for the backup to end runs off the UI thread.
    			new CancelWaitThread(MainBackup.backupThread, c, c.getString(R.string.backupCanceled), progress2).start();
    			
    			handled = true;
        }

		
		return handled;
			
		}
}
