/*
 * Starts loading the list of items that can be backed up. It shows the shared progress dialog and
 * starts ItemListThread, which fills itemNames and then posts ItemListDialog. requestType and
 * requestParam are later given to the backup planner as option and source.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class ItemListLoader {

     String[] itemNames;

    final BackupConfirmListener controller;

    int requestType;

    String requestParam;

    public ItemListLoader(BackupConfirmListener controller, int requestType, String requestParam) {
        this.controller = controller;
        // Stays null until ItemListThread stores the fetched list.
        this.itemNames = null;
        this.requestType = requestType;
        this.requestParam = requestParam;

    }

    public void loadItems() {

        MainBackup.progressDialog = NonCancelableProgressDialog.showProgress(controller.mainBackup.context, controller.mainBackup.context.getString(R.string.PleaseWait), controller.mainBackup.context.getString(R.string.GettingData), true);
        new ItemListThread(this).start();

    }

}
