/*
 * Dialog button handler that opens the store details page for MainBackup.marketPackageName with an
 * ACTION_VIEW intent on ActivationHelper.toolbox. It ignores which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;

/**
 * Buy / BuyPro: opens the market page of MyBackup.
 */
class BuyClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		ActivationHelper.toolbox.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + MainBackup.marketPackageName)));
	}
}
