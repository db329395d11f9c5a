/*
 * Builds and shows an alert dialog with a scrolling body holding the message. Email addresses,
 * links, phone numbers and map addresses in it are clickable. Its OK button goes to
 * CallbackOkListener, which reads the callback field back from this object to report the
 * dismissal.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;

final class CallbackDialogRunnable implements Runnable {
	final DismissCallback callback;
	final String message;
	final String title;

	/**
	 * Arguments come in the order message, title, callback. The callback may be null.
	 */
	CallbackDialogRunnable(String my_message, String my_title,
			DismissCallback my_callback) {
		message = my_message;
		title = my_title;
		callback = my_callback;
	}

	public void run() {
		try {
			ScrollView m_ScrollView = new ScrollView(ActivationHelper.toolbox);

			LinearLayout m_LinearLayout = new LinearLayout(ActivationHelper.toolbox);
			m_LinearLayout.setOrientation(LinearLayout.VERTICAL);

			TextView m_TextView = new TextView(ActivationHelper.toolbox);
			m_TextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES
					| Linkify.WEB_URLS | Linkify.PHONE_NUMBERS
					| Linkify.MAP_ADDRESSES);
			m_TextView.setText(message);
			m_LinearLayout.addView(m_TextView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			AlertDialog.Builder ad_Builder = new AlertDialog.Builder(
					ActivationHelper.toolbox);
			// The LinearLayout sits inside the ScrollView, so a long message scrolls instead of
			// overflowing the dialog.
			m_ScrollView.addView(m_LinearLayout);
			ad_Builder.setView(m_ScrollView);
			ad_Builder.setTitle(title);
			ad_Builder.setPositiveButton(ActivationHelper.toolbox.getString(R.string.OK),
					new CallbackOkListener(this));

			ad_Builder.show();
		} catch (Exception ex) {
			// Any failure while building the dialog is logged and nothing is shown, so the
			// callback is never called in that case.
			Logger.logException(ex);
			return;
		}
	}
}
