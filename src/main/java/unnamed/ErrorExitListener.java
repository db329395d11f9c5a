package unnamed;

import android.view.View;

class ErrorExitListener implements View.OnClickListener {
	final MobirooSplashActivity activity;
	
	ErrorExitListener(MobirooSplashActivity activity)
	{
	 this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
	 activity.context.finish();
	}
}
