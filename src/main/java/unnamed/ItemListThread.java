package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;

class ItemListThread extends Thread {

     final ItemListLoader owner;

 ItemListThread(ItemListLoader owner) {
         super();
         this.owner = owner;
     }

 public void run() {


   	try
   	{

            // Any exception is swallowed and itemNames keeps its earlier value. The dialog is
            // still shown afterwards.
            owner.itemNames = owner.controller.mainBackup.utilities.getItemList(owner.requestType,owner.requestParam);

   	}
   	catch (Exception e)
   	{}

    MainBackup.progressDialog.dismiss();
    // The dialog has to be built on the UI thread, so it is posted there.
    owner.controller.mainBackup.activity.runOnUiThread(new ItemListDialog(this));
}
}
