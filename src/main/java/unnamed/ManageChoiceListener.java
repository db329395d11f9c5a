/*
 * Handles a pick in the Manage list. It opens the target dialog titled ManageFrom and hands a
 * ManageActionHandler the picked index and the tag "M"; RestoreChoiceListener passes "R" instead.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

public class ManageChoiceListener
implements DialogInterface.OnClickListener
{
  final MainBackup mainBackup;

  ManageChoiceListener(MainBackup mainBackup)
  {
    this.mainBackup = mainBackup;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainBackup.showTargetDialog(this.mainBackup.context, this.mainBackup.context.getString(R.string.ManageFrom), new ManageActionHandler(this.mainBackup, which, "M"));
  }
}
