/*
 * Click listener that shows the log text supplied at construction in a message dialog titled
 * LastBackupLog.
 */
package unnamed;

import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class LastBackupLogListener
implements View.OnClickListener
{
  final MainBackup mainBackup;
  /**
   * The constructor always overwrites this empty default, so a null argument leaves the field
   * null.
   */
  String logText = "";

  public LastBackupLogListener(MainBackup mainBackup, String logText)
  {
    this.mainBackup = mainBackup;
    this.logText = logText;
  }

  @Override
  public void onClick(View view) {
    Utilities.showMessageDialog(this.mainBackup.context, this.mainBackup.context.getString(R.string.LastBackupLog), this.logText);
  }
}
