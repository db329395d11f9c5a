package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyToolbox.MyToolbox;

/**
 * BuyFromMarket of the Activate dialog: opens the market page of MyToolbox.
 */
class BuyFromMarketListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		ActivationHelper.toolbox.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + MyToolbox.packageName)));
	}
}
