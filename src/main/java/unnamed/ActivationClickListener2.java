/*
 * Handles the positive button of a dialog with a text field. A blank entry shows the stored error
 * text through showFightPiracyDialog. Any other entry opens a progress dialog and starts an
 * AuthorizationThread, which sends the trimmed text away from the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.MyToolbox;

final class ActivationClickListener2 implements DialogInterface.OnClickListener {
	final EditText input;
	final String emptyError;

	ActivationClickListener2(EditText t_input, String t_emptyError) {
		input = t_input;
		emptyError = t_emptyError;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Trimming makes an entry of only spaces count as empty.
		String order = input.getText().toString().trim();

		if (order.equals("")) {
			ActivationHelper.showFightPiracyDialog(emptyError);
		} else {
			// Kept in MyToolbox.progressDialog so that AuthorizationThread can dismiss it once the
			// reply arrives.
			MyToolbox.progressDialog = ProgressDialog.show(
					ActivationHelper.toolbox, ActivationHelper.toolbox.getString(R.string.PleaseWait),
					ActivationHelper.toolbox.getString(R.string.Activating), true);
			AuthorizationThread authorizationThread = new AuthorizationThread(
					this, order);
			authorizationThread.start();
		}
	}
}
