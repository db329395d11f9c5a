package unnamed;

import android.view.View;

class ExitClickListener implements View.OnClickListener
{
	final MobirooSplashActivity activity;
	
	ExitClickListener(MobirooSplashActivity activity)
	{
	 this.activity = activity;
	}
	@Override
	public void onClick(View arg0)
	{
	 activity.context.finish();
	}
}
