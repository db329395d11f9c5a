/*
 * Shows the startup notices in a fixed order. First comes an upgrade prompt when
 * versionDifference, set by CheckVersionThread, is 1 or 2. Then come release notes in the form for
 * the current edition, and a review notice in review build mode. Last is a warning when the
 * installed bb version is older than the required minimum. Each notice is checked independently,
 * so several dialogs can open in one run. The bb warning stops once DontShowBbWarningListener has
 * saved showBBVersionWarning as false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ShowUpgradeNotesRunnable implements Runnable {

	final Utilities utilities;
	final Context context;

	public ShowUpgradeNotesRunnable(Utilities utilitesObject, Context context) {
		this.utilities = utilitesObject;
		this.context = context;
	}

	public void run() {

		// Make upgrade dialog popup here
		// Will pop up regardless of bbWarning
		if (utilities.versionDifference == 1)
			utilities.showUpgradeDialog(utilities.context.getString(R.string.Upgrade), utilities.context
					.getString(R.string.NewerVersionInstallIt));

		else if (utilities.versionDifference == 2)
			utilities.showUpgradeDialog(utilities.context.getString(R.string.Upgrade), utilities.context
					.getString(R.string.NewerVersionInstallIt));

		// Notes appear only when releaseNotes is non-null and non-empty and showReleaseNotes is 1.
		// Edition 1 uses showEdition1Notes instead of showNotes.
		if (MainBackup.edition != 1) {
			if (utilities.mainBackup.releaseNotes != null
					&& !utilities.mainBackup.releaseNotes
							.equals("") && utilities.mainBackup.showReleaseNotes == 1) {
				Utilities.showNotes(context,
						utilities.context.getString(R.string.Notes), utilities.mainBackup.releaseNotes);
			}

		} else {
			if (MainBackup.edition == 1) {
				if (utilities.mainBackup.releaseNotes != null && !utilities.mainBackup.releaseNotes.equals("") && utilities.mainBackup.showReleaseNotes == 1) {
					Utilities.showEdition1Notes(context, utilities.context.getString(R.string.Notes),
						utilities.mainBackup.releaseNotes);
				}
			}
		}

		// buildMode holds a plain int, so it is compared with the int value of the ModeConstants2
		// constant.
		if (MainBackup.buildMode == ModeConstants2.MODE_REVIEW.intValue()) {
			Utilities.showMessage(context, utilities.context.getString(R.string.Notes),
					utilities.context.getString(R.string.ReviewMsg));
		}

		if (MainBackup.bbWarningEnabled && MainBackup.bbInstalled) {
			if (MainBackup.bbOutOfDate) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(utilities.context);
				// Defaults to true, so the warning shows until the don't-show-again button stores
				// false.
				boolean showWarning = sp.getBoolean("showBBVersionWarning", true);

				if (showWarning) {

					try {
						LinearLayout layout = new LinearLayout(context);
						layout.setOrientation(LinearLayout.VERTICAL);

						TextView notesText = new TextView(context);
						notesText.setAutoLinkMask(15);
						// The message lists the installed and minimum versions from MainBackup
						// under the resource text, one per line.
						notesText.setText(context.getString(R.string.bbOutofDate) + "\n"
								+ "Installed: v" + MainBackup.bbInstalledVersion + "\n" + "Min required: v"
								+ MainBackup.bbMinVersion);
						layout.addView(notesText, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

						NonCancelableDialogBuilder b = new NonCancelableDialogBuilder(
								context);

						b.setView(layout);
						b.setTitle(context.getString(R.string.Notes));
						b.setPositiveButton(context.getString(R.string.OK),
								new DismissBbWarningListener(this));
						// Only the negative button saves the opt-out; the positive one just closes
						// the dialog.
						b.setNegativeButton(
								context.getString(R.string.DontShowAgain),
								new DontShowBbWarningListener(this));
						b.show();

					} catch (Exception e) {

				}
				}
			}
		}
	}
}
