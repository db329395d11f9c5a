/*
 * Sends the activation code to the server on a background thread and acts on its numeric reply.
 * The reply is stored in activationResult on the shared MainBackup, and the progress dialog that
 * ActivationClickListener opened is dismissed. The reply then chooses the outcome: 0 marks the app
 * activated and completes activation, 1 only marks it activated, and 2 clears the state and
 * reopens the dialog with an error.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class ActivationThread extends Thread
{
  final ActivationClickListener owner;
  final String code;

  ActivationThread(ActivationClickListener paramActivationClickListener, String paramString)
  {
    this.owner = paramActivationClickListener;
    this.code = paramString;
  }

  public void run()
  {
    String str = this.owner.utilities.fetchUrl(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/AuthOrder.aspx?" + this.owner.utilities.getAuthQuery() + "&o=" + this.code, 5000);
    // Defaults to -1, so a reply that is not all digits, such as an empty or text reply, matches
    // none of the branches below and the thread ends quietly.
    this.owner.utilities.mainBackup.activationResult = -1;
    if (str.matches("[0-9]+"))
      this.owner.utilities.mainBackup.activationResult = Integer.parseInt(str);
    MainBackup.progressDialog.dismiss();
    if (this.owner.utilities.mainBackup.activationResult == 0)
    {
      this.owner.utilities.mainBackup.activationState = 1;
      try
      {
        this.owner.utilities.completeActivation();
        this.owner.utilities.showMessage(this.owner.utilities.context, this.owner.utilities.context.getString(R.string.Success), this.owner.utilities.context.getString(R.string.ThankActivating));
        return;
      }
      catch (Exception localException)
      {
        // A failure in completeActivation is logged and its message shown, but activationState has
        // already been set to 1 above.
        AppLog.logException(localException, "e");
        this.owner.utilities.showMessage(this.owner.utilities.context, this.owner.utilities.context.getString(R.string.Error), localException.getMessage());
        return;
      }
    }
    if (this.owner.utilities.mainBackup.activationResult == 1)
    {
      this.owner.utilities.mainBackup.activationState = 1;
      return;
    }
    if (this.owner.utilities.mainBackup.activationResult == 2)
    {
      this.owner.utilities.mainBackup.activationState = 0;
      this.owner.utilities.activity.runOnUiThread(new ActivationErrorRunnable(this));
    }
  }
}
