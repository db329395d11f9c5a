/*
 * Runnable that reports a finished backup from the fields of its BackupOperation. For backupTarget
 * 0 it shows a Done dialog with resultMessage. For backupTarget 1 it first appends the PIN and
 * password lines to resultMessage, then opens an email dialog whose body repeats them. Any other
 * target shows nothing.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class BackupResultTask
implements Runnable {
  final BackupOperation backupOperation;

  BackupResultTask(BackupOperation backupOperation) {
    this.backupOperation = backupOperation;
  }

  @Override
  public void run() {
    if (this.backupOperation.backupTarget == 0)
    {
      Utilities.showMessageDialog(this.backupOperation.mainBackup.context, this.backupOperation.mainBackup.context.getString(R.string.Done), this.backupOperation.resultMessage);
    }
    else if (this.backupOperation.backupTarget == 1)
    {
      // With passwordVisibility 0 the on-screen message shows the mask "*****" in place of
      // MainBackup.password; any other value shows the password itself.
      String passwordText = MainBackup.passwordVisibility == 0 ? "*****" : MainBackup.password;
      // The block is appended to the BackupOperation's own resultMessage, so the dialog below
      // shows the original text followed by the PIN and password lines.
      this.backupOperation.resultMessage = (this.backupOperation.resultMessage + this.backupOperation.mainBackup.context.getString(R.string.BreakLine) + this.backupOperation.mainBackup.context.getString(R.string.WriteDownInfo) + this.backupOperation.mainBackup.context.getString(R.string.BreakLine) + this.backupOperation.mainBackup.context.getString(R.string.PIN) + MainBackup.pin + this.backupOperation.mainBackup.context.getString(R.string.BreakLine) + this.backupOperation.mainBackup.context.getString(R.string.PW) + passwordText + this.backupOperation.mainBackup.context.getString(R.string.BreakLine) + this.backupOperation.mainBackup.context.getString(R.string.WriteDownInfo2));
      // A second substitution, for the email body only: with passwordVisibility 0 the body carries
      // the EmailPinPwd text, not the mask and not the password.
      if (MainBackup.passwordVisibility == 0) {
        passwordText = this.backupOperation.mainBackup.context.getString(R.string.EmailPinPwd);
      }
      Utilities utilities = this.backupOperation.mainBackup.utilities;
      String title = this.backupOperation.mainBackup.context.getString(R.string.Done);
      String message = this.backupOperation.resultMessage;
      String subject = this.backupOperation.mainBackup.context.getString(R.string.myLoginInfo);
      String body = this.backupOperation.mainBackup.context.getString(R.string.PIN) + MainBackup.pin + this.backupOperation.mainBackup.context.getString(R.string.BreakLine) + this.backupOperation.mainBackup.context.getString(R.string.PW) + passwordText;
      utilities.showEmailDialog(this.backupOperation.mainBackup.context, title, message, subject, body);
    }
  }
}
