/*
 * Dialog button handler that only dismisses its dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
