/*
 * Builds and shows the change-password dialog, and is run again whenever validation or the server
 * rejects the input. It lays out a description and four labelled fields inside a scroll view. It
 * fills the fields with the values passed in, so the user's entries survive a retry. OK is wired
 * to ChangePasswordClickListener, which reads the four EditText instances created here. The dialog
 * is shown one second later through ShowChangePasswordDialogRunnable posted on a new Handler, so
 * run must execute on a thread with a Looper, such as the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ChangePasswordDialogTask
  implements Runnable
{
  final Utilities utilities;
  final String password;
  final String confirmPassword;
  final String email;
  final String confirmEmail;
  /**
   * Text placed before the standard description, such as the collected validation errors, or an
   * empty string.
   */
  final String message;

  public ChangePasswordDialogTask(Utilities utilities, String password, String confirmPassword, String email, String confirmEmail, String message)
  {
    this.utilities = utilities;
    this.password = password;
    this.confirmPassword = confirmPassword;
    this.email = email;
    this.confirmEmail = confirmEmail;
    this.message = message;
  }

  public void run()
  {
    ScrollView scrollView = new ScrollView(this.utilities.context);
    LinearLayout layout = new LinearLayout(this.utilities.context);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView descriptionText = new TextView(this.utilities.context);
    TextView passwordLabel = new TextView(this.utilities.context);
    EditText passwordField = new EditText(this.utilities.context);
    TextView confirmPasswordLabel = new TextView(this.utilities.context);
    EditText confirmPasswordField = new EditText(this.utilities.context);
    TextView emailLabel = new TextView(this.utilities.context);
    EditText emailField = new EditText(this.utilities.context);
    TextView confirmEmailLabel = new TextView(this.utilities.context);
    EditText confirmEmailField = new EditText(this.utilities.context);
    // Caps both password fields at 15 characters, and below both email fields at 50. With the
    // minimum of 4 checked on OK, an accepted password has 4 to 15 characters.
    InputFilter passwordLengthFilter = new InputFilter.LengthFilter(15);
    passwordField.setFilters(new InputFilter[] { passwordLengthFilter });
    confirmPasswordField.setFilters(new InputFilter[] { passwordLengthFilter });
    InputFilter emailLengthFilter = new InputFilter.LengthFilter(50);
    emailField.setFilters(new InputFilter[] { emailLengthFilter });
    confirmEmailField.setFilters(new InputFilter[] { emailLengthFilter });
    // Prefilling restores what the user typed when the dialog is rebuilt after a failed check.
    passwordField.setText(this.password);
    confirmPasswordField.setText(this.confirmPassword);
    emailField.setText(this.email);
    confirmEmailField.setText(this.confirmEmail);
    // Each confirm field gets the same input type as the field it must match, so both are typed
    // the same way.
    passwordField.setInputType(524289);
    confirmPasswordField.setInputType(524289);
    emailField.setInputType(33);
    confirmEmailField.setInputType(33);
    // The message comes first so errors appear above the usual instructions; each error already
    // ends with its own line break.
    descriptionText.setText(this.message + this.utilities.context.getString(R.string.ChangePwdtxtDesc));
    passwordLabel.setText(this.utilities.context.getString(R.string.ChangePwdtxtPwd));
    confirmPasswordLabel.setText(this.utilities.context.getString(R.string.ChangePwdtxtPwdVerify));
    emailLabel.setText(this.utilities.context.getString(R.string.ChangePwdtxtEmail));
    confirmEmailLabel.setText(this.utilities.context.getString(R.string.ChangePwdtxtEmailVerify));
    layout.addView(descriptionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(passwordLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(passwordField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(confirmPasswordLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(confirmPasswordField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(emailLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(emailField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(confirmEmailLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(confirmEmailField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // The scroll view keeps all nine rows reachable when there is too little height to show them
    // at once.
    scrollView.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // The builder is only configured here; it is handed to ShowChangePasswordDialogRunnable rather
    // than shown directly.
    NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(this.utilities.context);
    if (this.utilities.context == null)
      System.out.print(true);
    builder.setView(scrollView);
    builder.setTitle(this.utilities.context.getString(R.string.PWChange));
    // The listener gets this task so it can reach utilities, and the field instances so it reads
    // exactly these views.
    builder.setPositiveButton(this.utilities.context.getString(R.string.OK), new ChangePasswordClickListener(this, passwordField, confirmPasswordField, emailField, confirmEmailField));
    builder.setNegativeButton(this.utilities.context.getString(R.string.Cancel), new ChangePasswordCancelListener(this));
    new Handler().postDelayed(new ShowChangePasswordDialogRunnable(this, builder), 1000L);
  }
}
