/*
 * Click listener that begins a restore. When utilities.isReady() is true, it zeroes the shared
 * per-category counts, fixes rootMode, and shows the non-cancelable BackupAppsData list that feeds
 * RestoreChoiceListener; otherwise it does nothing.
 */
package unnamed;

import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class RestoreClickListener
implements View.OnClickListener
{
  final MainBackup mainBackup;

  public RestoreClickListener(MainBackup mainBackup)
  {
    this.mainBackup = mainBackup;
  }

  @Override
  public void onClick(View view) {
    Utilities utilities = this.mainBackup.utilities;
    if (utilities.isReady()) {
      MainBackup.appCount = 0;
      MainBackup.photoCount = 0;
      MainBackup.musicCount = 0;
      MainBackup.videoCount = 0;
      // rootMode is true only when both inputs are true; for example, rootAvailable true with
      // useRoot false gives false.
      MainBackup.rootMode = MainBackup.rootAvailable && MainBackup.useRoot;
      MainBackup.dataCount = 0;

      new NonCancelableDialogBuilder(this.mainBackup.context).setTitle(this.mainBackup.context
        .getString(R.string.RestoreQuestionMark)).setItems(R.array.BackupAppsData, new RestoreChoiceListener(this.mainBackup)).show();
    }
  }
}
