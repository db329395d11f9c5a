/*
 * Dialog button handler that opens the store details page for the imported toolbox class's
 * packageName with an ACTION_VIEW intent. It ignores the dialog and the button index.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyToolbox.MyToolbox;

/**
 * BuyMTB: opens the market page of the MyToolbox app.
 */
class BuyMtbClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		ActivationHelper.toolbox.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + MyToolbox.packageName)));
	}
}
