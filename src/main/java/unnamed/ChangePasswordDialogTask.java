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
  final String message;

  public ChangePasswordDialogTask(Utilities paramUtilities, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    this.utilities = paramUtilities;
    this.password = paramString1;
    this.confirmPassword = paramString2;
    this.email = paramString3;
    this.confirmEmail = paramString4;
    this.message = paramString5;
  }

  public void run()
  {
    ScrollView localScrollView = new ScrollView(this.utilities.context);
    LinearLayout localLinearLayout = new LinearLayout(this.utilities.context);
    localLinearLayout.setOrientation(1);
    TextView localTextView1 = new TextView(this.utilities.context);
    TextView localTextView2 = new TextView(this.utilities.context);
    EditText localEditText1 = new EditText(this.utilities.context);
    TextView localTextView3 = new TextView(this.utilities.context);
    EditText localEditText2 = new EditText(this.utilities.context);
    TextView localTextView4 = new TextView(this.utilities.context);
    EditText localEditText3 = new EditText(this.utilities.context);
    TextView localTextView5 = new TextView(this.utilities.context);
    EditText localEditText4 = new EditText(this.utilities.context);
    InputFilter localInputFilter1 = new InputFilter.LengthFilter(15);
    localEditText1.setFilters(new InputFilter[] { localInputFilter1 });
    localEditText2.setFilters(new InputFilter[] { localInputFilter1 });
    InputFilter localInputFilter2 = new InputFilter.LengthFilter(50);
    localEditText3.setFilters(new InputFilter[] { localInputFilter2 });
    localEditText4.setFilters(new InputFilter[] { localInputFilter2 });
    localEditText1.setText(this.password);
    localEditText2.setText(this.confirmPassword);
    localEditText3.setText(this.email);
    localEditText4.setText(this.confirmEmail);
    localEditText1.setInputType(524289);
    localEditText2.setInputType(524289);
    localEditText3.setInputType(33);
    localEditText4.setInputType(33);
    localTextView1.setText(this.message + this.utilities.context.getString(R.string.ChangePwdtxtDesc));
    localTextView2.setText(this.utilities.context.getString(R.string.ChangePwdtxtPwd));
    localTextView3.setText(this.utilities.context.getString(R.string.ChangePwdtxtPwdVerify));
    localTextView4.setText(this.utilities.context.getString(R.string.ChangePwdtxtEmail));
    localTextView5.setText(this.utilities.context.getString(R.string.ChangePwdtxtEmailVerify));
    localLinearLayout.addView(localTextView1, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localTextView2, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localEditText1, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localTextView3, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localEditText2, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localTextView4, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localEditText3, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localTextView5, new LinearLayout.LayoutParams(-1, -2));
    localLinearLayout.addView(localEditText4, new LinearLayout.LayoutParams(-1, -2));
    localScrollView.addView(localLinearLayout, new LinearLayout.LayoutParams(-1, -2));
    NonCancelableDialogBuilder localNonCancelableDialogBuilder = new NonCancelableDialogBuilder(this.utilities.context);
    if (this.utilities.context == null)
      System.out.print(true);
    localNonCancelableDialogBuilder.setView(localScrollView);
    localNonCancelableDialogBuilder.setTitle(this.utilities.context.getString(R.string.PWChange));
    localNonCancelableDialogBuilder.setPositiveButton(this.utilities.context.getString(R.string.OK), new ChangePasswordClickListener(this, localEditText1, localEditText2, localEditText3, localEditText4));
    localNonCancelableDialogBuilder.setNegativeButton(this.utilities.context.getString(R.string.Cancel), new CancelClickListener4(this));
    new Handler().postDelayed(new ShowChangePasswordDialogRunnable(this, localNonCancelableDialogBuilder), 1000L);
  }
}
