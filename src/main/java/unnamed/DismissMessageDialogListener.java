package unnamed;

import android.content.DialogInterface;

/**
 * OK button of ShowMessageDialogRunnable's dialog. It only dismisses, and the owner reference is
 * never read.
 */
class DismissMessageDialogListener implements DialogInterface.OnClickListener {
final ShowMessageDialogRunnable owner;

DismissMessageDialogListener(ShowMessageDialogRunnable showMessageDialogRunnable) {
    owner = showMessageDialogRunnable;
}
public void onClick(DialogInterface dialog, int item) {
    dialog.dismiss();
}
}
