/*
 * Shows the activation error text through showFightPiracyDialog. AuthorizationThread posts it to
 * the UI thread when viewMode is 2.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;

class ActivationErrorRunnable2 implements Runnable {
	final AuthorizationThread parent;

	ActivationErrorRunnable2(AuthorizationThread thisparent) {
		parent = thisparent;
	}

	public void run() {
		ActivationHelper.showFightPiracyDialog(
				ActivationHelper.toolbox.getString(R.string.ErrorActivation));
	}
}
