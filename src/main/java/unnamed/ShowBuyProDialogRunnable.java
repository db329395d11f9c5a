package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Posted as a Runnable, it shows a non-cancelable dialog with a title, a message and a single buy
 * button. extraText is not displayed. UpgradeThread reads it through BuyProClickListener and
 * appends it to the upgrade URL.
 */
public class ShowBuyProDialogRunnable implements Runnable {

	final Utilities utilities;
	final String title;
	final String message;
	final String extraText;

	public ShowBuyProDialogRunnable(Utilities utilitesObject, String title,
			String message, String extraText) {
		this.utilities = utilitesObject;
		this.title = title;
		this.message = message;
		this.extraText = extraText;
	}

	public void run() {
		new NonCancelableDialogBuilder(utilities.context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(utilities.context.getString(R.string.BuyPro),
						new BuyProClickListener(this)).show();
	}
}
