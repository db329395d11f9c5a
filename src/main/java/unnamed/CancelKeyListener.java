package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

/**
 * On Back, cancels the running work. It sets the cancel flag, interrupts the worker thread and
 * shows the toast once the worker has ended.
 */
public class CancelKeyListener implements DialogInterface.OnKeyListener {
    int keyCode;
    int flags;
    Context context;

    public CancelKeyListener(Context context, int keyCode, int flags) {
        this.keyCode = keyCode;
        this.flags = flags;
        this.context = context;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_DOWN keeps one press from triggering twice (down and up).
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            final ProgressDialog progressDialog = ProgressDialog.show(
                    MyBackup.appContext, MyBackup.appContext.getString(R.string.PleaseWait),
                    MyBackup.appContext.getString(R.string.CancelingDialog),
                    true);
            MainBackup.restoreCancelled = true;
            MainBackup.workerThread.interrupt();
            // The wait for the worker to end runs off the UI thread.
            new CancelWaitThread(MainBackup.workerThread, this.context,
                    this.context.getString(R.string.restoreCanceled), progressDialog).start();
            // Returning true consumes the key so the dialog does no default Back handling.
            return true;
        }
        return false;
    }
}
