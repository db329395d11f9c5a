/*
 * Handles the confirm button of the activation dialog. It reads the entered code and reopens the
 * dialog with the stored message when the code is empty. Otherwise it shows a progress dialog and
 * hands the code to a background ActivationThread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ActivationClickListener
  implements DialogInterface.OnClickListener
{
  final Utilities utilities;
  final EditText codeField;
  final String fallbackMessage;

  public ActivationClickListener(Utilities paramUtilities, EditText paramEditText, String paramString)
  {
    this.utilities = paramUtilities;
    this.codeField = paramEditText;
    this.fallbackMessage = paramString;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // A code that is blank, or that sanitizeInput reduces to nothing, counts as empty below.
    String str = Utilities.sanitizeInput(this.codeField.getText().toString().trim());
    if (str.equals(""))
    {
      this.utilities.showActivationDialog(this.fallbackMessage);
      return;
    }
    // Stored in the shared static field because ActivationThread dismisses it there once the
    // server replies.
    MainBackup.progressDialog = ProgressDialog.show(this.utilities.context, this.utilities.context.getString(R.string.PleaseWait), this.utilities.context.getString(R.string.Activating), true);
    new ActivationThread(this, str).start();
  }
}
