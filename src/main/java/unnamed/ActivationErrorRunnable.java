/*
 * Reopens the activation dialog with the activation error text; ActivationThread posts it to the
 * UI thread when the server answers 2.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;

class ActivationErrorRunnable
  implements Runnable
{
  final ActivationThread owner;

  ActivationErrorRunnable(ActivationThread paramActivationThread)
  {
    this.owner = paramActivationThread;
  }

  public void run()
  {
    this.owner.owner.utilities.showActivationDialog(this.owner.owner.utilities.context.getString(R.string.ErrorActivation));
  }
}
