/*
 * Click listener for the manage action. When utilities.isReady() is true, it shows a
 * non-cancelable list of the BackupAppsData items and hands the chosen index to
 * ManageChoiceListener; otherwise the click does nothing.
 */
package unnamed;

import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ManageClickListener
implements View.OnClickListener
{
  final MainBackup mainBackup;

  public ManageClickListener(MainBackup mainBackup)
  {
    this.mainBackup = mainBackup;
  }

  @Override
  public void onClick(View view) {
    Utilities utilities = this.mainBackup.utilities;
    if (utilities.isReady())
      new NonCancelableDialogBuilder(this.mainBackup.context).setTitle(this.mainBackup.context
        .getString(R.string.ManageQuestionMark)).setItems(R.array.BackupAppsData, new ManageChoiceListener(this.mainBackup)).show(); }
}
