package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class RootPromptRunnable
  implements Runnable
{
  final Utilities utilities;

  public RootPromptRunnable(Utilities paramUtilities)
  {
    this.utilities = paramUtilities;
  }

  public void run()
  {
    LinearLayout localLinearLayout = new LinearLayout(this.utilities.context);
    localLinearLayout.setOrientation(1);
    TextView localTextView = new TextView(this.utilities.context);
    localTextView.setText(this.utilities.context.getString(R.string.useRootQuestion));
    localLinearLayout.addView(localTextView, new LinearLayout.LayoutParams(-1, -2));
    NonCancelableDialogBuilder localNonCancelableDialogBuilder = new NonCancelableDialogBuilder(this.utilities.context);
    localNonCancelableDialogBuilder.setTitle(this.utilities.context.getString(R.string.Info));
    localNonCancelableDialogBuilder.setView(localLinearLayout);
    localNonCancelableDialogBuilder.setPositiveButton(this.utilities.context.getString(R.string.Yes), new RootYesClickListener(this));
    localNonCancelableDialogBuilder.setNegativeButton(this.utilities.context.getString(R.string.No), new RootNoClickListener(this));
    localNonCancelableDialogBuilder.show();
  }
}
