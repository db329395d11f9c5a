package unnamed;

import android.content.DialogInterface;

class WebDialogDismissListener implements DialogInterface.OnClickListener {
	final WebDialogRunnable wdr;
	
	WebDialogDismissListener(WebDialogRunnable twdr) {
		wdr = twdr;
	}
	
	public void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}


}
