/*
 * Dialog click handler that does nothing; it serves as the No button of the send-logs prompt.
 */
package unnamed;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
