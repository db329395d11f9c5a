package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class NonCancelableDialogBuilder extends AlertDialog.Builder {

	public NonCancelableDialogBuilder(Context context) {
		super(context);
		// Not cancelable, so the default back and outside-touch cancel do nothing. The key
		// listener below brings back-key dismissal back.
		setCancelable(false);
		
		// add back listener to honor the back key and cancel a dialog properly
		setOnKeyListener(new BackKeyDismissListener(this));
	}

}
