/*
 * Launches MyBackup under Robolectric, answers the EULA if it shows, waits through
 * StartupTest.settle, then reports the screen on standard output and renders it to a PNG. NATIVE
 * graphics mode is what makes drawing into the Bitmap produce real pixels.
 */
package com.valratro.android.MyBackupPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host (Robolectric) as a user would: launches MyBackup, accepts the EULA,
 * lets the start-up run, prints the texts on the screen and writes target/mybackup-start.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMyBackup {

	/** The texts the view and its children show. */
	static String texts(View view) {
		// A TextView is a leaf, and its text counts only when shown and non-empty, each prefixed
		// by " | ". Children of a group are visited depth-first in child order.
		if (view instanceof TextView)
			return view.isShown() && ((TextView) view).length() > 0 ? " | " + ((TextView) view).getText() : "";
		String texts = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	@Test
	public void start() throws Exception {
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// The EULA shows only on a start where it was not yet accepted, hence the null and showing
		// checks.
		if (eula != null && eula.isShowing()) {
			System.out.println("[dialog] " + shadowOf(eula).getTitle() + ": " + shadowOf(eula).getMessage());
			System.out.println("[user] accepts the EULA");
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		StartupTest.settle(backup);

		View screen = backup.getWindow().getDecorView();
		// The main buttons carry no text: each is named by its drawable.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) backup.findViewById(android.R.id.content)).getChildAt(0);
		String names = "";
		for (int i = 0; i < buttons.getChildCount(); i++)
			names += " | " + backup.getResources().getResourceEntryName(
					shadowOf(buttons.getChildAt(i).getBackground()).getCreatedFromResId());
		System.out.println("[screen] " + backup.getTitle() + ": " + buttons.getChildCount() + " buttons" + names);
		// getShownDialogs also lists dialogs already dismissed, so only those still showing are
		// printed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				System.out.println("[dialog]" + texts(d.getWindow().getDecorView()));

		// The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality of 100
		// has no effect.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/mybackup-start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[screenshot] target/mybackup-start.png");
	}
}
