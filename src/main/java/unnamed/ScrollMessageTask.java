/*
 * Runnable posted by ActivationHelper.showMessage that builds and shows, on the UI thread, a
 * titled dialog whose text sits inside a scroll view with links detected automatically. The only
 * button is OK, handled by ScrollDismissListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;

final class ScrollMessageTask implements Runnable {
	final String message;
	final String title;

	ScrollMessageTask(String message, String title) {
		this.message = message;
		this.title = title;
	}

	@Override
	public void run() {
		try {

			ScrollView sc = new ScrollView(ActivationHelper.toolbox);
			LinearLayout layout = new LinearLayout(ActivationHelper.toolbox);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView tx = new TextView(ActivationHelper.toolbox);
			tx.setAutoLinkMask(Linkify.ALL);
			tx.setText(message);

			layout.addView(tx, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			AlertDialog.Builder builder = new AlertDialog.Builder(ActivationHelper.toolbox);

			// Wrapping the text layout in the ScrollView lets long messages scroll instead of
			// being cut off.
			sc.addView(layout);
			builder.setView(sc);
			builder.setTitle(title);

			builder.setPositiveButton(
					ActivationHelper.toolbox.getString(R.string.OK),
					new ScrollDismissListener(this));

			builder.show();
		} catch (Exception e) {
			// Failures while building the dialog are logged so that the UI thread does not crash.
			Logger.logException(e);
		}
	}
}
