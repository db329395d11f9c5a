/*
 * Holds a title and message and, when run, shows a dialog built on utilities.context with them and
 * one positive button labelled with the BuyPro string, whose clicks go to a
 * MarketLinkClickListener given this task.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class BuyProDialogTask implements Runnable {
    final String title;
    final String message;
    final Utilities utilities;

    public BuyProDialogTask(Utilities utilities, String title, String message) {
        this.utilities = utilities;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        new NonCancelableDialogBuilder(utilities.context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(utilities.context.getString(R.string.BuyPro), new MarketLinkClickListener(this)).show();
    }
}
