/*
 * Runs one unattended backup for a remote request through LocalBackup and raises the static
 * MainBackup.remoteBackupRunning flag for exactly the length of that run.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.MainBackup;

/**
 * A backup a push asked for, online for the account: every data item, unattended; a schedule
 * whose alarm goes off meanwhile is skipped.
 */
public class RemoteBackup {

	final Context context;
	final String account;
	final int id;

	public RemoteBackup(Context context, String account, int id) {
		this.context = context;
		this.account = account;
		this.id = id;
	}

	public void performBackup() {
		// Set before the run starts and cleared in finally, so the flag never stays true after
		// LocalBackup.run throws.
		MainBackup.remoteBackupRunning = true;
		try {
			// The set name is built from the id, so id 7 gives "Remote_7".
			LocalBackup.run(context, 1, "Remote_" + id);
		} finally {
			MainBackup.remoteBackupRunning = false;
		}
	}
}
