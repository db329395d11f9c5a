package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class ChangePasswordClickListener
  implements DialogInterface.OnClickListener
{
  final ChangePasswordDialogTask dialog;
  final EditText passwordField;
  final EditText confirmPasswordField;
  final EditText emailField;
  final EditText confirmEmailField;

  ChangePasswordClickListener(ChangePasswordDialogTask paramChangePasswordDialogTask, EditText paramEditText1, EditText paramEditText2, EditText paramEditText3, EditText paramEditText4)
  {
    this.dialog = paramChangePasswordDialogTask;
    this.passwordField = paramEditText1;
    this.confirmPasswordField = paramEditText2;
    this.emailField = paramEditText3;
    this.confirmEmailField = paramEditText4;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str1 = "";
    String str2 = this.passwordField.getText().toString().trim();
    String str3 = this.confirmPasswordField.getText().toString().trim();
    String str4 = this.emailField.getText().toString().trim();
    String str5 = this.confirmEmailField.getText().toString().trim();
    if ((str2.equals("")) || (str2.length() < 4) || (Utilities.isInvalidPassword(str2)))
      str1 = this.dialog.utilities.context.getString(R.string.ChangePwdPwdError) + this.dialog.utilities.context.getString(R.string.BreakLine);
    if ((str4.equals("")) || (str4.length() < 4) || (str4.indexOf("@") == -1))
      str1 = str1 + this.dialog.utilities.context.getString(R.string.ChangePwdEmailError) + this.dialog.utilities.context.getString(R.string.BreakLine);
    if (!str2.equals(str3))
      str1 = str1 + this.dialog.utilities.context.getString(R.string.ChangePwdPwdNotSame) + this.dialog.utilities.context.getString(R.string.BreakLine);
    if (!str4.equals(str5))
      str1 = str1 + this.dialog.utilities.context.getString(R.string.ChangePwdEmailNotSame) + this.dialog.utilities.context.getString(R.string.BreakLine);
    if (!str1.equals(""))
    {
      this.dialog.utilities.showChangePasswordDialog(str1, str2, str3, str4, str5);
      return;
    }
    MainBackup.progressDialog = ProgressDialog.show(this.dialog.utilities.context, this.dialog.utilities.context.getString(R.string.PleaseWait), this.dialog.utilities.context.getString(R.string.ContactingServer), true);
    new ChangePasswordThread(this, str2, str4, str3, str5).start();
  }
}
