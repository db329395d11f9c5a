/*
 * Closes the check-all dialog without starting a backup. The checkedItems entries and the count
 * that CheckAllListener already set are left as they are.
 */
package unnamed;

import android.content.DialogInterface;

class CancelCheckAllListener implements android.content.DialogInterface.OnClickListener {

     final CheckAllListener parent;

 CancelCheckAllListener(CheckAllListener parent) {
         this.parent = parent;
     }

 public void onClick(DialogInterface dialog, int id) {
         dialog.dismiss();
     }
}
