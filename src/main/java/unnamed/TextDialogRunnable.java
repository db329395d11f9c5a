/*
 * Shows an alert dialog with the given title whose text has clickable email addresses, links,
 * phone numbers and map addresses. Its OK button only dismisses it.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;

final class TextDialogRunnable implements Runnable {
	final String message;
	final String title;

	TextDialogRunnable(String my_message, String my_title) {
		message = my_message;
		title = my_title;
	}

	public void run() {
		try {
			LinearLayout Ll = new LinearLayout(ActivationHelper.toolbox);
			Ll.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView Sv = new ScrollView(ActivationHelper.toolbox);
			TextView m_TextView = new TextView(ActivationHelper.toolbox);
			m_TextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES
					| Linkify.WEB_URLS | Linkify.PHONE_NUMBERS
					| Linkify.MAP_ADDRESSES);
			m_TextView.setText(message);
			// Here the ScrollView holds only the TextView and sits inside the LinearLayout, the
			// reverse of the nesting in CallbackDialogRunnable.
			Sv.addView(m_TextView);
			Ll.addView(Sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));
			
			AlertDialog.Builder ad_Builder = new AlertDialog.Builder(ActivationHelper.toolbox);
			ad_Builder.setView(Ll);
			ad_Builder.setTitle(title);
			ad_Builder.setPositiveButton(ActivationHelper.toolbox.getString(R.string.OK),
					new DismissOnClickListener());

			ad_Builder.show();
		} catch (Exception ex) {
			// Any failure while building or showing the dialog is dropped without logging, and no
			// dialog appears.
			return;
		}
	}
}
