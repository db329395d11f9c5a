/*
 * Click listener that marks the activity held in MobirooSplashActivity.context as cancelled and
 * then finishes it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

// Handles the cancel button press from the startup screen.
// Just ends.
class MobirooExitClickListener implements View.OnClickListener
{
	final MobirooSplashActivity activity;
	
	
	MobirooExitClickListener(MobirooSplashActivity activity)
	{
	 this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
	 // The result is set before finish, so it is the one handed back when the activity closes.
	 activity.context.setResult(Activity.RESULT_CANCELED);
	 activity.context.finish();
	}

}
