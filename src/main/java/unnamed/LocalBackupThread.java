/*
 * Thread that builds a LocalBackup from its context and account and calls performBackup inside
 * run, so the backup happens on this thread once start is called; the receiver is only stored.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.C2DMReceiver;

/**
 * This file initiates a LocalBackup and passes it the relevant information
 */
public class LocalBackupThread extends Thread
{
    final Context context;
    final C2DMReceiver receiver;
    final String account;

    /**
     * When started, this thread runs a LocalBackup for the account instead of the caller's thread.
     */
    public LocalBackupThread(C2DMReceiver receiver, Context context, String account)
    {
        this.receiver = receiver;
        this.context = context;
        this.account = account;
    }

    @Override
    public void run() {

        LocalBackup fb = new LocalBackup(context, account);
        fb.performBackup();
    }
}
