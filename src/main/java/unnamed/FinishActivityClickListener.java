package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Button handler that finishes the given activity when pressed, ending that screen rather than
 * only closing the dialog.
 */
public final class FinishActivityClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	public FinishActivityClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int item) {
		activity.finish();
	}
}
