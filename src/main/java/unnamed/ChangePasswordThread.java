/*
 * Sends the new password and email to the server off the UI thread and handles the reply. The
 * password and email are URL-encoded into the query alongside the authentication parameters, with
 * a 10-second timeout. A reply of "S" means success, an empty reply reopens the form with an
 * authentication error, and any other reply reopens it with no message. The confirm values are
 * carried only so the form can be refilled.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class ChangePasswordThread extends Thread
{
  final ChangePasswordClickListener parent;
  final String password;
  final String email;
  final String confirmPassword;
  final String confirmEmail;

  ChangePasswordThread(ChangePasswordClickListener parent, String password, String email, String confirmPassword, String confirmEmail)
  {
    this.parent = parent;
    this.password = password;
    this.email = email;
    this.confirmPassword = confirmPassword;
    this.confirmEmail = confirmEmail;
  }

  public void run()
  {
    String response = this.parent.dialog.utilities.fetchUrl(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/ChangePwd.aspx?" + this.parent.dialog.utilities.getAuthQuery() + "&np=" + Uri.encode(this.password) + "&e=" + Uri.encode(this.email), 10000);
    // Dismissed before branching so the spinner closes on every outcome, including those that
    // reopen the form.
    MainBackup.progressDialog.dismiss();
    if (response.equals("S"))
    {
      // Resets the shared static passwordState after the server accepts the change.
      MainBackup.passwordState = 0;
      this.parent.dialog.utilities.showMessage(this.parent.dialog.utilities.context, this.parent.dialog.utilities.context.getString(R.string.Success), this.parent.dialog.utilities.context.getString(R.string.ChangePwdSuccess));
      // Offers to email the PIN and new password to the address just entered, through a chooser
      // over apps that handle message/rfc822.
      Intent intent = new Intent("android.intent.action.SEND");
      intent.putExtra("android.intent.extra.TEXT", this.parent.dialog.utilities.context.getString(R.string.PIN) + MainBackup.pin + "\n" + this.parent.dialog.utilities.context.getString(R.string.PW) + this.password + "\n\n" + this.parent.dialog.utilities.context.getString(R.string.LoginToWebViewer));
      intent.putExtra("android.intent.extra.SUBJECT", this.parent.dialog.utilities.context.getString(R.string.myLoginInfo));
      intent.putExtra("android.intent.extra.EMAIL", new String[] { this.email });
      intent.setType("message/rfc822");
      this.parent.dialog.utilities.context.startActivity(Intent.createChooser(intent, "Title:"));
      return;
    }
    if (response.equals(""))
    {
      this.parent.dialog.utilities.showChangePasswordDialog(this.parent.dialog.utilities.context.getString(R.string.ErrorNoAuthentication) + this.parent.dialog.utilities.context.getString(R.string.BreakLine), this.password, this.confirmPassword, this.email, this.confirmEmail);
      return;
    }
    this.parent.dialog.utilities.showChangePasswordDialog("", this.password, this.confirmPassword, this.email, this.confirmEmail);
  }
}
