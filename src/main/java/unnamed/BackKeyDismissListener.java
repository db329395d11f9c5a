/*
 * Closes a dialog when the Back key is pressed, even though NonCancelableDialogBuilder turned off
 * normal cancelling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {

	final NonCancelableDialogBuilder dialog;
	
	BackKeyDismissListener(NonCancelableDialogBuilder dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		
		boolean handled = false;
		// Acts only on key-down, so one press dismisses once. All other keys and the key-up return
		// false and pass through.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			d.dismiss();
			handled = true;
		}
		return handled;
	}



}
