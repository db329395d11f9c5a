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
  final String passwordConfirm;
  final String emailConfirm;

  ChangePasswordThread(ChangePasswordClickListener paramChangePasswordClickListener, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this.parent = paramChangePasswordClickListener;
    this.password = paramString1;
    this.email = paramString2;
    this.passwordConfirm = paramString3;
    this.emailConfirm = paramString4;
  }

  public void run()
  {
    String str = this.parent.dialog.utilities.fetchUrl(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/ChangePwd.aspx?" + this.parent.dialog.utilities.getAuthQuery() + "&np=" + Uri.encode(this.password) + "&e=" + Uri.encode(this.email), 10000);
    MainBackup.progressDialog.dismiss();
    if (str.equals("S"))
    {
      MainBackup.passwordState = 0;
      this.parent.dialog.utilities.showMessage(this.parent.dialog.utilities.context, this.parent.dialog.utilities.context.getString(R.string.Success), this.parent.dialog.utilities.context.getString(R.string.ChangePwdSuccess));
      Intent localIntent = new Intent("android.intent.action.SEND");
      localIntent.putExtra("android.intent.extra.TEXT", this.parent.dialog.utilities.context.getString(R.string.PIN) + MainBackup.pin + "\n" + this.parent.dialog.utilities.context.getString(R.string.PW) + this.password + "\n\n" + this.parent.dialog.utilities.context.getString(R.string.LoginToWebViewer));
      localIntent.putExtra("android.intent.extra.SUBJECT", this.parent.dialog.utilities.context.getString(R.string.myLoginInfo));
      localIntent.putExtra("android.intent.extra.EMAIL", new String[] { this.email });
      localIntent.setType("message/rfc822");
      this.parent.dialog.utilities.context.startActivity(Intent.createChooser(localIntent, "Title:"));
      return;
    }
    if (str.equals(""))
    {
      this.parent.dialog.utilities.showChangePasswordDialog(this.parent.dialog.utilities.context.getString(R.string.ErrorNoAuthentication) + this.parent.dialog.utilities.context.getString(R.string.BreakLine), this.password, this.passwordConfirm, this.email, this.emailConfirm);
      return;
    }
    this.parent.dialog.utilities.showChangePasswordDialog("", this.password, this.passwordConfirm, this.email, this.emailConfirm);
  }
}
