/*
 * Checks MyBackup's first start under Robolectric: the EULA dialog, what accepting and declining
 * do, the main screen's six image buttons with the licence refusal, and each button's pressed
 * drawable. settle is also used by StartMyBackup and MyToolboxTest to wait for start-up. shown
 * scans every dialog recorded during the test, so a message still counts after its dialog has
 * closed.
 */
package com.valratro.android.MyBackupPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valratro.android.MyBackupRoot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/** Runs the UI thread's queue until the start-up's worker threads are done. */
	public static void settle(MyBackup backup) throws InterruptedException {
		// The first idle runs the posted start-up work. Then up to 400 rounds of 50 ms, about 20
		// seconds, pass while the check runs, and the last pause and idle let through UI posts
		// made as the check ended.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 400 && Utilities.isCheckRunning(backup.mainBackup.utilities); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into "null", so the equals in shown never meets
		// null.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether a dialog with this message was shown. */
	static boolean shown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(message((AlertDialog) d)))
				return true;
		return false;
	}

	@Test
	public void firstStartShowsEulaAndAcceptingLeadsToMainScreen() throws Exception {
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(backup.getString(R.string.EulaText), message(eula));

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting stores acceptEULA in the default preferences, the same key the second launch
		// below relies on.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(backup).getBoolean("acceptEULA", false));
		settle(backup);

		ViewGroup screen = (ViewGroup) backup.findViewById(android.R.id.content);
		ViewGroup buttons = (ViewGroup) screen.getChildAt(0);
		assertEquals(6, buttons.getChildCount());
		// The licensing stand-in answers "not licensed": MainBackup.start says so, and the main
		// actions stay refused.
		assertFalse(backup.mainBackup.licenseValid);
		AccountJobsTest.until(() -> shown(backup.getString(R.string.LicneseNotValid)));
		assertFalse(backup.mainBackup.utilities.isReady());
	}

	@Test
	public void acceptedEulaIsNotAskedAgainAndDecliningCloses() throws Exception {
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		// On first start the latest dialog is the EULA, and declining it finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backup.isFinishing());

		Utilities.savePreference(backup, "acceptEULA", true);
		// Resetting the shown-dialog record makes shown see only the second launch's dialogs. With
		// acceptEULA saved, that launch skips the EULA.
		ShadowDialog.reset();
		MyBackup again = Robolectric.buildActivity(MyBackup.class).setup().get();
		settle(again);
		AccountJobsTest.until(() -> shown(again.getString(R.string.LicneseNotValid)));
	}

	@Test
	public void touchingAButtonShowsItsOverDrawable() {
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) backup.findViewById(android.R.id.content)).getChildAt(0);
		// Normal and pressed drawables for each button, in the buttons' child order.
		int[][] drawables = { { R.drawable.btnbackup, R.drawable.btnbackupover },
				{ R.drawable.btnrestore, R.drawable.btnrestoreover }, { R.drawable.btnmanage, R.drawable.btnmanageover },
				{ R.drawable.btnview, R.drawable.btnviewover }, { R.drawable.btnschedule, R.drawable.btnscheduleover },
				{ R.drawable.btnmytoolbox, R.drawable.btnmytoolboxover } };
		for (int i = 0; i < 6; i++) {
			ImageButton button = (ImageButton) buttons.getChildAt(i);
			long now = SystemClock.uptimeMillis();
			// Down and up at (1,1) share a timestamp. Down must switch the background to the over
			// drawable, and up must restore the normal one.
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals(drawables[i][1], shadowOf(button.getBackground()).getCreatedFromResId());
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
			assertEquals(drawables[i][0], shadowOf(button.getBackground()).getCreatedFromResId());
		}
	}
}
