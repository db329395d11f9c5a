package unnamed;

import android.content.Intent;
import android.view.View;

class ContinueClickListener implements View.OnClickListener
{
	final MobirooSplashActivity activity;
	
	ContinueClickListener(MobirooSplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
	  activity.setResult(-1);
	  activity.finishing = true;
	  
	  boolean onlyActivity = activity.isOnlyActivityInTask();
	  if (onlyActivity)
	  {
	   activity.context.startActivity(new Intent(activity.context,MobirooSplashActivity.backupActivityClass));
	  } else
	  {
	   activity.context.finish();
	  }
	}
}
