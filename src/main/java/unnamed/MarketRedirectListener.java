package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;

public class MarketRedirectListener implements DialogInterface.OnClickListener {

	final MainBackup mainBackup;
	
	public MarketRedirectListener(MainBackup m) {
		this.mainBackup = m;
	}
	
	/**
	 * Opens the market page for MainBackup.marketPackageName, then dismisses the dialog and finishes
	 * MyBackup.instance, so the app closes after the redirect.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// open the market page of the app
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + MainBackup.marketPackageName));
		mainBackup.context.startActivity(intent);
		dialog.dismiss();
		MyBackup.instance.finish();
	}

}
