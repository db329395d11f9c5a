/*
 * Throttles progress reports, pushing a percentage of total to the dialog only when the running
 * count passes the next multiple of 50,000.
 */
package unnamed;

import android.app.ProgressDialog;

import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;

public class ProgressTracker {
    private long total;
    private ProgressDialog progressDialog;
    private int nextStep;

    public ProgressTracker(ProgressDialog progressDialog, long total) {
        nextStep = 1;
        this.total = total;
        this.progressDialog = progressDialog;
    }

    public void updateProgress(long currentValue) {
        // At most one step advances per call: a jump from 0 to 120000 reports once, and the next
        // call with 120000 reports again.
        if (currentValue >= nextStep * (50 * 1000)) {
            if (progressDialog != null)
                Utilities.updateProgress(progressDialog, "", -1,
                        Math.round(100L * currentValue / total), MyBackup.instance);
            ++nextStep;
        }
    }
}
