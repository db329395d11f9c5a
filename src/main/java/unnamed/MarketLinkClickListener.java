package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;

/**
 * Button handler of BuyProDialogTask that opens the market details page for
 * MainBackup.marketPackageName through an ACTION_VIEW intent.
 */
class MarketLinkClickListener implements DialogInterface.OnClickListener {

	final BuyProDialogTask owner;

	MarketLinkClickListener(BuyProDialogTask parent) {
		owner = parent;
	}

	public void onClick(DialogInterface dialog, int item) {
		Uri marketUri = Uri
				.parse("market://details?id=" + MainBackup.marketPackageName);
		// If no installed activity handles the market: scheme, startActivity throws
		// ActivityNotFoundException.
		owner.utilities.context
				.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	}
}
