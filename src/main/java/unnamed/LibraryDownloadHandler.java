package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class LibraryDownloadHandler extends Handler
{
	final MobirooSplashActivity activity;
	
	LibraryDownloadHandler(MobirooSplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	 public void handleMessage(Message m)
	 {
		  int progress = m.arg1;
		  activity.progressDialog.setProgress(progress);
		  if (progress == 2) { activity.dismissDialog(0); activity.loadSplashView(); }
		  if (progress == 0)
		  {
		   Log.e("MobirooActivity", "Library Connection Error");
		   activity.dismissDialog(0);
		   if (activity.periodicCheck)
		   {
			   activity.loadSplashView();
		   } else
		   {
		    activity.showInitError("Could not connect to remote location, please check your connection and try again later.",activity.lastErrorMessage);
		   }
		  }
		  if (progress == 1) {
			  Log.e("MobirooActivity", "Library Write Error");
			  activity.dismissDialog(0);
			  activity.showInitError("Could not save required data to device.", activity.lastErrorMessage);
		  }
	 }
}
