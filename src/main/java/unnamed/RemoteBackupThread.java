/*
 * Runs one backup away from the caller's thread: the constructor stores the context, account and
 * id, and run() passes them to a new RemoteBackup and calls performBackup.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.valratro.android.MyBackupPro.C2DMReceiver;

/**
 * Thread that runs a RemoteBackup with the given account and id.
 */
public class RemoteBackupThread extends Thread
{
    final Context context;
    final C2DMReceiver receiver;
    final String account;
    final int id;

    public RemoteBackupThread(C2DMReceiver receiver, Context context, String account, int id)
    {
        this.receiver = receiver;
        this.context = context;
        this.account = account;
        this.id = id;
    }

    /**
     * This work runs on a new thread only when start() is called; calling run() directly blocks
     * the caller until the backup returns.
     */
    @Override
    public void run() {
        Log.e("C2DM", "Calling RemoteBackup Thread");
        RemoteBackup remoteBackup = new RemoteBackup(context, account, id);
        remoteBackup.performBackup();
    }
}
