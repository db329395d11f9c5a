/*
 * OK button of the bb version warning in ShowUpgradeNotesRunnable. It only dismisses, so the
 * warning can appear again on a later run.
 */
package unnamed;

import android.content.DialogInterface;

class DismissBbWarningListener implements DialogInterface.OnClickListener {
final ShowUpgradeNotesRunnable owner;

DismissBbWarningListener(ShowUpgradeNotesRunnable showUpgradeNotesRunnable) {
    owner = showUpgradeNotesRunnable;
}
public void onClick(DialogInterface dialog, int item) {
    dialog.dismiss();
}
}
