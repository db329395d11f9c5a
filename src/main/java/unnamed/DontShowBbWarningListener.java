/*
 * Don't-show-again button of the bb version warning. It closes the dialog and saves
 * showBBVersionWarning as false, which ShowUpgradeNotesRunnable reads before showing that warning
 * again.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class DontShowBbWarningListener implements DialogInterface.OnClickListener {
final ShowUpgradeNotesRunnable owner;

DontShowBbWarningListener(ShowUpgradeNotesRunnable showUpgradeNotesRunnable) {
    owner = showUpgradeNotesRunnable;
}
public void onClick(DialogInterface dialog, int item) {
    dialog.dismiss();
    Utilities.savePreference(owner.utilities.context, "showBBVersionWarning", Boolean.valueOf(false));
}
}
