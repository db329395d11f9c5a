/*
 * Click handler for the APKs button of the root restore type dialog. It stores supportAppAPKs as
 * true and supportAppData as false, then starts the restore through the controller and dismisses
 * the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class ApkOnlyChoiceListener
implements DialogInterface.OnClickListener
{
  final RestoreController controller;

  ApkOnlyChoiceListener(RestoreController controller)
  {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Utilities.savePreference(this.controller.owner.context, "supportAppAPKs", Boolean.valueOf(true));
    Utilities.savePreference(this.controller.owner.context, "supportAppData", Boolean.valueOf(false));

    this.controller.startRestore();
    dialog.dismiss();
  }
}
