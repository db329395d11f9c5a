/*
 * Closes the item list dialog and starts no backup. Choices that ItemCheckListener already
 * recorded in checkedItems are kept.
 */
package unnamed;

import android.content.DialogInterface;

class CancelItemsListener implements android.content.DialogInterface.OnClickListener {

     final ItemListDialog parent;

 CancelItemsListener(ItemListDialog parent) {
         this.parent = parent;
     }

 public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
}
}
