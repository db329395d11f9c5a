package unnamed;

import android.content.Intent;
import android.view.View;

class ErrorEmailListener implements View.OnClickListener
{
	final MobirooSplashActivity activity;
	final String errorMessage;
	final String errorDetails;
	
	ErrorEmailListener(MobirooSplashActivity activity, String errorMessage, String errorDetails)
	{
	 this.activity = activity;
	 this.errorMessage = errorMessage;
	 this.errorDetails = errorDetails;
	}
	
	@Override
	public void onClick(View v)
	{
	 //Email error details to support
	 final Intent intent = new Intent(Intent.ACTION_SEND);
	 intent.setType("text/plain");
	 intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "moberror@mobiroo.com" });
	 intent.putExtra(Intent.EXTRA_SUBJECT, "Initialization Error");
	 intent.putExtra(Intent.EXTRA_TEXT, errorMessage + "\n" + errorDetails);
	 activity.context.startActivity(Intent.createChooser(intent, "Send error details..."));
	}
}
