/*
 * Handles the buy button of the dialog built by ShowBuyProDialogRunnable. It shows a blocking
 * progress dialog and then starts UpgradeThread, so the upgrade request runs off the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class BuyProClickListener implements DialogInterface.OnClickListener {
final ShowBuyProDialogRunnable owner;

BuyProClickListener(ShowBuyProDialogRunnable showBuyProDialogRunnable) {
    owner = showBuyProDialogRunnable;
}
public void onClick(DialogInterface dialog, int item) {
    // The dialog is kept in the static MainBackup.progressDialog field rather than a local, so it
    // outlives this listener.
    MainBackup.progressDialog = ProgressDialog.show(owner.utilities.context,
    		owner.utilities.context.getString(R.string.PleaseWait),
    		owner.utilities.context.getString(R.string.ConnectingToSite), true);
    (new UpgradeThread(this)).start();
}
}
