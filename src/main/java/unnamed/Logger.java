/*
 * Static logging helpers that write to the Android log under one tag and append timestamped
 * exception stack traces to mytoolbox.log in the app's files directory. They also show the dialog
 * offering to email logs. The writer and date format are static and shared, and the log-sending
 * thread reads progressDialog and maxLogBytes. Every log method catches its own exceptions and
 * prints the failure to standard output rather than throwing it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.Options;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
	private Context context;
	private static BufferedWriter logWriter;
	private static String logTag = "MyToolbox";
	
	/**
	 * The shared date format and the log file are set only here, so a Logger must be constructed
	 * before logException or the log report formats a time.
	 */
	public Logger(Context context) {
		this.context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The file opens in append mode once per process; later constructions reuse the writer
			// but still replace the date format.
			if (logWriter == null)
				logWriter = new BufferedWriter(new FileWriter(new File(context.getFilesDir(), "mytoolbox.log"), true));
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}
	
	private static Calendar calendar;
	static SimpleDateFormat dateFormat;
	
	public static void logError(String message) {
		try {
			Log.e(logTag, message);
		} 
		catch (Exception ex) {
		}
	}
	
	public static void logException(Exception ex) {
		try {
			Log.e(logTag, ex.getMessage(), ex);
			calendar = Calendar.getInstance();
			// Flushing after each entry writes it out at once, since nothing in this class closes
			// the writer.
			logWriter.write(dateFormat.format(calendar.getTime()) + "\n" + stackTraceToString(ex)+"\n");
			logWriter.flush();
		}
		catch (Exception logEx) {
			System.out.print(logEx.getMessage());
		}
	}
	
	public static void logDebug(String message) {
		try {
			Log.d(logTag, message);
		}
		catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}
	
	private static String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	
	static ProgressDialog progressDialog = null;
	// Maximum number of logcat characters kept in the report
	static int maxLogBytes = 8850;
	
	public static void showSendLogsDialog(Options activity) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(activity.getString(R.string.SendLogs));
		ab.setPositiveButton(activity.getString(R.string.Yes), new ToolboxSendLogsListener(activity));
		ab.setNeutralButton(activity.getString(R.string.No), new EmptyClickListener());
		ab.show();
	}
}
