/*
 * Progress dialogs the user cannot cancel. The constructor marks its own instance not cancelable,
 * and showProgress applies the same flag to a dialog built and shown by ProgressDialog.show.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public class NonCancelableProgressDialog extends ProgressDialog {

	public NonCancelableProgressDialog(Context context) {
		super(context);
		
		this.initDialog();
	}

	private void initDialog() {
		NonCancelableProgressDialog.makeNotCancelable(this); 



	}
	

	private static ProgressDialog makeNotCancelable(ProgressDialog dialog) {
		
		dialog.setCancelable(false);
		
		return dialog; 
	}

	
	/**
	 * ProgressDialog.show makes the dialog visible before makeNotCancelable runs, so the flag is
	 * set on a dialog that is already on screen.
	 */
	public static ProgressDialog showProgress(Context ctx, String title, String message, boolean indeterminate) {
		
		ProgressDialog theProgress;

		// default show, then make it not cancelable
		theProgress = ProgressDialog.show(ctx,title,message,indeterminate); 
		
		makeNotCancelable(theProgress);
		
		return theProgress;	
		
	}
}
