/*
 * Validates the change-password form when OK is pressed. All four fields are trimmed and checked,
 * and each failed rule appends its own message and line break, so the user sees every problem at
 * once. If any rule failed, the dialog is rebuilt with those messages and the typed values kept.
 * Otherwise a progress dialog is shown and ChangePasswordThread sends the change to the server.
 */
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

  ChangePasswordClickListener(ChangePasswordDialogTask dialog, EditText passwordField, EditText confirmPasswordField, EditText emailField, EditText confirmEmailField)
  {
    this.dialog = dialog;
    this.passwordField = passwordField;
    this.confirmPasswordField = confirmPasswordField;
    this.emailField = emailField;
    this.confirmEmailField = confirmEmailField;
  }

  public void onClick(DialogInterface dialogInterface, int which)
  {
    String errors = "";
    String password = this.passwordField.getText().toString().trim();
    String confirmPassword = this.confirmPasswordField.getText().toString().trim();
    String email = this.emailField.getText().toString().trim();
    String confirmEmail = this.confirmEmailField.getText().toString().trim();
    // A password fails when it is shorter than 4 characters, which also covers empty, or when
    // Utilities.isInvalidPassword rejects it; for example "abc" fails on length.
    if ((password.equals("")) || (password.length() < 4) || (Utilities.isInvalidPassword(password)))
      errors = this.dialog.utilities.context.getString(R.string.ChangePwdPwdError) + this.dialog.utilities.context.getString(R.string.BreakLine);
    // The email check is loose: at least 4 characters and an '@' anywhere, so "a@b" fails on
    // length but "a@bc" passes.
    if ((email.equals("")) || (email.length() < 4) || (email.indexOf("@") == -1))
      errors = errors + this.dialog.utilities.context.getString(R.string.ChangePwdEmailError) + this.dialog.utilities.context.getString(R.string.BreakLine);
    // The match checks run even when the first value already failed, so one bad pair can add two
    // messages.
    if (!password.equals(confirmPassword))
      errors = errors + this.dialog.utilities.context.getString(R.string.ChangePwdPwdNotSame) + this.dialog.utilities.context.getString(R.string.BreakLine);
    if (!email.equals(confirmEmail))
      errors = errors + this.dialog.utilities.context.getString(R.string.ChangePwdEmailNotSame) + this.dialog.utilities.context.getString(R.string.BreakLine);
    if (!errors.equals(""))
    {
      this.dialog.utilities.showChangePasswordDialog(errors, password, confirmPassword, email, confirmEmail);
      return;
    }
    MainBackup.progressDialog = ProgressDialog.show(this.dialog.utilities.context, this.dialog.utilities.context.getString(R.string.PleaseWait), this.dialog.utilities.context.getString(R.string.ContactingServer), true);
    new ChangePasswordThread(this, password, email, confirmPassword, confirmEmail).start();
  }
}
