/*
 * Reopens the activation dialog with no extra message, wrapped as a Runnable so it can be posted
 * to another thread.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;

public class EmptyMessageRunnable
  implements Runnable
{
  final Utilities utilities;

  public EmptyMessageRunnable(Utilities paramUtilities)
  {
    this.utilities = paramUtilities;
  }

  public void run()
  {
    utilities.showActivationDialog("");
  }
}
