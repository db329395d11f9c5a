/*
 * Runnable that refreshes the main list by calling refreshList with 0 on the operation's
 * utilities.
 */
package unnamed;

class RefreshRunnable implements Runnable {

     final BackupOperation task;

 RefreshRunnable(BackupOperation task) {
         this.task = task;
    }

 public void run() {
        task.mainBackup.utilities.refreshList(0);
    }

}
