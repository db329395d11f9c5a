package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;

/**
 * Button handler that opens the market details page for MainBackup.marketPackageName, reading that
 * static field at click time rather than when the listener is built.
 */
public class OpenMarketClickListener implements DialogInterface.OnClickListener {

	final Utilities utilities;

	public OpenMarketClickListener(Utilities utilitesObject) {
		this.utilities = utilitesObject;
	}

	public void onClick(DialogInterface dialog, int item) {
		Uri marketUri = Uri
				.parse("market://details?id=" + MainBackup.marketPackageName);
		// The intent starts from the stored Utilities context; it throws if nothing handles the
		// market: scheme.
		utilities.context
				.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	}
}
