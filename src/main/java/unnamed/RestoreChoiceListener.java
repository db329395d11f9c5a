/*
 * Handles a pick in the Restore list. It opens the target dialog titled RestoreFrom and hands a
 * ManageActionHandler the picked index and the tag "R", the restore counterpart of
 * ManageChoiceListener's "M".
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

public class RestoreChoiceListener
implements DialogInterface.OnClickListener
{
  final MainBackup mainBackup;

  RestoreChoiceListener(MainBackup mainBackup)
  {
    this.mainBackup = mainBackup;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainBackup.showTargetDialog(this.mainBackup.context, this.mainBackup.context.getString(R.string.RestoreFrom), new ManageActionHandler(this.mainBackup, which, "R"));
  }
}
