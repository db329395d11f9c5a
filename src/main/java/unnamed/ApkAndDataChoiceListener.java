/*
 * Click handler for the APKs-and-data button of the root restore type dialog. It stores true for
 * both supportAppAPKs and supportAppData, then starts the restore through the controller and
 * dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class ApkAndDataChoiceListener
implements DialogInterface.OnClickListener
{
  final RestoreController controller;

  ApkAndDataChoiceListener(RestoreController controller)
  {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Utilities.savePreference(this.controller.owner.context, "supportAppAPKs", Boolean.valueOf(true));
    Utilities.savePreference(this.controller.owner.context, "supportAppData", Boolean.valueOf(true));

    this.controller.startRestore();
    dialog.dismiss();
  }
}
