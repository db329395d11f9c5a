/*
 * Writes messages to the Android log under one shared tag and swallows any exception the logging
 * call throws. It also holds state for the send-logs flow: the trim size, the timestamp format and
 * the progress dialog. showSendLogsDialog starts that flow by asking the user whether to send
 * logs.
 */
package unnamed;

import android.app.ProgressDialog;
import android.util.Log;

import com.valratro.android.MyBackupPro.Options;
import com.valratro.android.MyBackupRoot.R;

import java.text.SimpleDateFormat;

public class AppLog {

	public static boolean enabled = true;
	public static String tag = "MyBackup";
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static int maxLogSize = 8850;
	/**
	 * Set by SendLogsClickListener when the user agrees, and dismissed by LogcatEmailThread when
	 * it finishes or fails.
	 */
	static ProgressDialog progressDialog=null;

	public static void logException(Exception e, String msg) {
		try {
			Log.e(tag, e.getMessage(), e);
		} catch (Exception ex) {

		}
	}

	public static void logDebug(String msg) {
		try {
				Log.d(tag, msg);
		} catch (Exception ex) {

		}
	}

	public static void logError(String msg) {
		try {
			Log.e(tag, msg);
		} catch (Exception ex) {

		}
	}
	
	public static void showSendLogsDialog(Options options)
	{
		NonCancelableDialogBuilder dlg = new NonCancelableDialogBuilder(options);
		dlg.setTitle(options.getString(R.string.SendLogs));

		dlg.setPositiveButton(options.getString(R.string.Yes),
				new SendLogsClickListener(options));
		dlg.setNeutralButton(options.getString(R.string.No),
				new NoopClickListener());
		dlg.show();
	}
	
}
