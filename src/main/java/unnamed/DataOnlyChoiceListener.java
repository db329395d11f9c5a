/*
 * Click handler for the Data button of the root restore type dialog. It stores supportAppAPKs as
 * false and supportAppData as true, then starts the restore through the controller and dismisses
 * the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class DataOnlyChoiceListener
implements DialogInterface.OnClickListener
{
  final RestoreController controller;

  DataOnlyChoiceListener(RestoreController controller)
  {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Utilities.savePreference(this.controller.owner.context, "supportAppAPKs", Boolean.valueOf(false));
    Utilities.savePreference(this.controller.owner.context, "supportAppData", Boolean.valueOf(true));

    this.controller.startRestore();
    dialog.dismiss();
  }
}
