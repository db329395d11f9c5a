/*
 * Asks the user whether to use root, in a dialog built from a single text view with Yes and No
 * buttons. The answer is applied by RootYesClickListener or RootNoClickListener, which set
 * MainBackup.useRoot and save it to the default shared preferences. It builds views and shows a
 * dialog, so it must run on the UI thread.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class RootPromptRunnable
  implements Runnable
{
  final Utilities utilities;

  public RootPromptRunnable(Utilities utilities)
  {
    this.utilities = utilities;
  }

  public void run()
  {
    LinearLayout layout = new LinearLayout(this.utilities.context);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView textView = new TextView(this.utilities.context);
    textView.setText(this.utilities.context.getString(R.string.useRootQuestion));
    layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(this.utilities.context);
    builder.setTitle(this.utilities.context.getString(R.string.Info));
    builder.setView(layout);
    builder.setPositiveButton(this.utilities.context.getString(R.string.Yes), new RootYesClickListener(this));
    builder.setNegativeButton(this.utilities.context.getString(R.string.No), new RootNoClickListener(this));
    builder.show();
  }
}
