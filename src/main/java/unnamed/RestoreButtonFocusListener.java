/*
 * Swaps the restore button's background between its highlighted and normal drawables as the button
 * gains or loses focus, matching what the touch listener does for presses.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class RestoreButtonFocusListener implements View.OnFocusChangeListener {

	final MyBackup backup;
	final ImageButton button;

	public RestoreButtonFocusListener(MyBackup backup, ImageButton button) {
		this.backup = backup;
		this.button = button;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			button.setBackgroundResource(R.drawable.btnrestoreover);
		else
			button.setBackgroundResource(R.drawable.btnrestore);

	}
};
