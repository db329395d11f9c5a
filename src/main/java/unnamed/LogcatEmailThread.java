/*
 * Collects recent logcat output on a background thread, keeps its tail, and puts device and app
 * details in front. It then opens an email chooser, from the listener's Options activity, with
 * that text as the body. SendLogsClickListener must show AppLog.progressDialog before starting
 * this thread, because both the success and the failure paths dismiss it.
 */
package unnamed;

import android.content.Intent;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

class LogcatEmailThread extends Thread {
	final SendLogsClickListener listener;

	LogcatEmailThread(SendLogsClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		String line;
		try {
			String NL = System.getProperty("line.separator");
			// The -d flag dumps the current buffer and exits, so the read loop ends. The -v time
			// flag adds timestamps, and the filter asks for errors from every tag plus all levels
			// from the two app tags.
			Process process = Runtime
					.getRuntime()
					.exec(new String[] { "logcat", "-d", "-v", "time",
							"*:E MyBackup:V MyBackuphttp:V" });
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));

			StringBuilder log = new StringBuilder();
			// These two separators stay between the header and the log only while the log fits in
			// maxLogSize. With 10000 characters, the trim deletes the first 1150, separators
			// included, and keeps the last 8850.
			log.insert(0, NL);
			log.insert(0, NL);
			while ((line = reader.readLine()) != null) {
				log.append(line);
				log.append(NL);
			}

			// keep the last maxLogSize chars
			if ((log.length() - AppLog.maxLogSize) > 0)
				log.delete(0, log.length() - AppLog.maxLogSize);

			String[] sqlVersion = Utilities.getSqlVersion();

			// Each insert goes at index 0, so the finished header reads in reverse order: Provider
			// Type comes first and TimeStamp last.
			log.insert(0, "TimeStamp:" + AppLog.dateFormat.format(new Date()));
			log.insert(0, NL);
			log.insert(0, "Busybox:" + MainBackup.bbInstalled);
			log.insert(0, NL);
			log.insert(0, "Root:" + MainBackup.rootAvailable);
			log.insert(0, NL);
			log.insert(0, "AndroidPhoneType:" + MainBackup.androidPhoneType);
			log.insert(0, NL);
			log.insert(0, "MainPath:" + MainBackup.basePath);
			log.insert(0, NL);
			log.insert(0, "Sql Version:" + sqlVersion[0]);
			log.insert(0, NL);
			log.insert(0, "SDK:" + MainBackup.sdkVersion);
			log.insert(0, NL);
			log.insert(0, "Model:" + MainBackup.model);
			log.insert(0, NL);
			log.insert(0, "D:" + MainBackup.device);
			log.insert(0, NL);
			log.insert(0, "Version:" + MainBackup.version);
			log.insert(0, NL);
			log.insert(0, "Type:" + MainBackup.appType);
			log.insert(0, NL);
			log.insert(0, "Provider Type:" + MainBackup.providerType);
			log.insert(0, NL);

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					log.toString());

			// subject
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"MyBackup Log Report");

			// to
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@vendor.example" });

			emailIntent.setType("message/rfc822");
			listener.options.startActivity(Intent.createChooser(emailIntent,
					"Title:"));

			AppLog.progressDialog.dismiss();
		} catch (Exception exception) {
			System.out.print(exception);

			AppLog.progressDialog.dismiss();

		} finally {
			if (reader != null) {
				try {
					reader.close();

				} catch (IOException e1) {
				}

			}
		}
	}
}
