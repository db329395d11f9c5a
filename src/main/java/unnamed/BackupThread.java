/*
 * Runs one BackupOperation off the calling thread, built from the planner's fields as they stand
 * when run begins, so backupName must already be set.
 */
package unnamed;

class BackupThread extends Thread {

     final BackupPlanner owner;

 BackupThread(BackupPlanner owner) {
         super();
         this.owner = owner;
     }

 public void run() {
	   	BackupOperation mbf = new BackupOperation(owner.backup, owner.category, owner.option, owner.source, owner.action, owner.backupName);
	    mbf.execute();
	}
}
