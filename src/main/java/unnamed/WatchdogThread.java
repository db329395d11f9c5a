/*
 * Puts a time limit on the startup version check. While the check is flagged as running, it sleeps
 * in 100 ms steps. After about 16 seconds, or if anything in the loop throws, it clears the flag
 * and hides the progress indicator. It then marks the network as timed out and runs the same
 * startup sequence CheckVersionThread would have run. Only the exception path also interrupts the
 * thread passed in.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;

public class WatchdogThread extends Thread
{
	final Utilities utilities;
	final Context context;
	final Thread thread;
	
	public WatchdogThread(Utilities utilitesObject, Context context, Thread thread) {
		this.utilities = utilitesObject;
		this.context = context;
		this.thread = thread;
	}
	
public void run() {
        
        // Counts 100 ms sleeps. The timeout test reads the count before it is incremented.
        int ticks = 0;
        
        while (Utilities.isCheckRunning(utilities)) {
            try {

                // Trace: ticks is 0 on the first pass, so the test first succeeds when ticks is
                // 161, after the 162nd sleep, which is about 16.2 s.
                Thread.sleep(100);
                // Time out after about 16 seconds
                if(ticks>160) {
                	
            		// The flag is cleared before the startup work, so CheckVersionThread, which
            		// tests the flag after its fetch, returns instead of repeating that work.
            		Utilities.setCheckRunning(utilities, false);
                	Utilities.onCheckFinished(utilities);
                	
                	utilities.activity.runOnUiThread(new HideProgressOnTimeoutRunnable(this));
                	
                	MainBackup.onlineCheckState = 1;
                	// networkTimedOut makes CheckVersionThread skip push registration if it is
                	// still running.
                	utilities.mainBackup.networkTimedOut = true; 
            		utilities.mainBackup.networkStatus = 1;
                	// A failure in the startup sequence is logged and does not escape the loop.
                	try {
            	        if(MainBackup.edition==1) {
            	        	utilities.prepareEdition1();
            	        }
            	        
            	        if(MainBackup.edition==3) {
            	        	utilities.prepareEdition3();
            	        }
                                
                        utilities.runStartupTasks(this.context);
                        utilities.loadStartupData();
            			utilities.applyStartupData();
            			utilities.openLocation(MainBackup.startupPath, "", "");
            			utilities.showUpgradeNotes(this.context);
                	}
                	catch(Exception e) {
                		AppLog.logException(e, "e");
                	}
                	
                }
    		    // Still incremented on the pass that handled the timeout.
    		    ticks++;
            } catch(Exception e) {
            	
        		Utilities.setCheckRunning(utilities, false);
            	// Interrupting the thread passed in happens only on this exception path, not on
            	// the timeout path.
            	this.thread.interrupt();
            	Utilities.onCheckFinished(utilities);
            	
            	utilities.activity.runOnUiThread(new HideProgressOnErrorRunnable(this));
            	
            	MainBackup.onlineCheckState = 1;
            	utilities.mainBackup.networkTimedOut = true; 
        		utilities.mainBackup.networkStatus = 1;
            	try {
        	        if(MainBackup.edition==1) {
        	        	utilities.prepareEdition1();
        	        }
        	        
        	        if(MainBackup.edition==3) {
        	        	utilities.prepareEdition3();
        	        }
                            
                    utilities.runStartupTasks(this.context);
                    utilities.loadStartupData();
        			utilities.applyStartupData();
        			utilities.openLocation(MainBackup.startupPath, "", "");
        			utilities.showUpgradeNotes(this.context);
            	}
            	catch(Exception e2) {
            		AppLog.logException(e2, "e");
            	}
            	
            }   
        }
        
	}
    
}
