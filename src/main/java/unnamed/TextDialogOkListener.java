package unnamed;

import android.content.DialogInterface;

class TextDialogOkListener implements DialogInterface.OnClickListener {
	final TextDialogRunnable tdr;

	TextDialogOkListener(TextDialogRunnable my_tdr) {
		tdr = my_tdr;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
