package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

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
        		final ProgressDialog progress2 = ProgressDialog.show(
    					MyBackup.appContext, MyBackup.appContext.getString(R.string.PleaseWait),
    					MyBackup.appContext.getString(R.string.CancelingDialog), true);
    			MainBackup.backupCancelled = true;
    			MainBackup.backupThread.interrupt();

    			final Thread worker = MainBackup.backupThread;
    			// Waits for the backup off the UI thread, then posts the toast and the dismiss to it.
    			new Thread() {
    				public void run() {
    					try {
    						worker.join();
    					} catch (InterruptedException ee) {
    						ee.printStackTrace();
    					}
    					new Handler(Looper.getMainLooper()).post(new Runnable() {
    						public void run() {
    							Toast.makeText(c, c.getString(R.string.backupCanceled), Toast.LENGTH_LONG).show();
    							
    							progress2.dismiss();
    						}
    					});
    				}
    			}.start();
    			
    			handled = true;
        }

		
		return handled;
			
		}
}
