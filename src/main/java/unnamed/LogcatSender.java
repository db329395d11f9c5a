/*
 * Background thread that captures a logcat dump, keeps its newest Logger.maxLogBytes characters
 * and prepends a device and app header. It then opens a chooser to email the text, started through
 * the parent listener's options activity. The shared Logger.progressDialog is dismissed both on
 * success and on any exception.
 */
package unnamed;

import android.content.Intent;

import com.valratro.android.MyToolbox.MyToolbox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

class LogcatSender extends Thread {
	
		final ToolboxSendLogsListener parent;
		LogcatSender(ToolboxSendLogsListener parent) {
			super();
			this.parent = parent;
		}
		public void run() {
			BufferedReader reader = null;
			String newLine = System.getProperty("line.separator");
			
			try {
				// -d dumps the buffer and exits rather than streaming, so readLine reaches end of
				// stream; -v time adds timestamps, and the filters keep errors from every tag plus
				// all MyToolbox messages.
				String mLogcat = " -d -v time *:E MyToolbox:V";
				Process process = Runtime.getRuntime().exec("logcat " + mLogcat);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				StringBuilder sb = new StringBuilder();
				sb.insert(0, newLine);
				sb.insert(0, newLine);
				String buf;
				
				while ((buf = reader.readLine()) != null) {
					sb.append(buf);
					sb.append(newLine);
				}
				// Keep only the newest part of the log
				int diff = sb.length() - Logger.maxLogBytes;
				// For example, 10000 characters give diff 1150, so the first 1150 are dropped and
				// the last 8850 remain.
				if (diff > 0)
					sb.delete(0, sb.length() - Logger.maxLogBytes);
				
				String[] sqliteVer = ActivationHelper.getSqliteVersion();
				// Each insert goes at index 0, so the header reads Type, Version, D, Model, SDK,
				// Sql Version, TimeStamp, then the two blank lines and the log.
				sb.insert(0, "TimeStamp:" + Logger.dateFormat.format(new Date()));
				sb.insert(0, newLine);
				sb.insert(0, "Sql Version:" + sqliteVer[0]);
				sb.insert(0, newLine);
				sb.insert(0, "SDK:" + MyToolbox.sdkVersion);
				sb.insert(0, newLine);
				sb.insert(0, "Model:" + MyToolbox.deviceModel);
				sb.insert(0, newLine);
				sb.insert(0, "D:" + MyToolbox.deviceId);
				sb.insert(0, newLine);
				sb.insert(0, "Version:" + MyToolbox.platformType);
				sb.insert(0, newLine);
				sb.insert(0, "Type:" + MyToolbox.launchMode);
				sb.insert(0, newLine);
				

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				intent.putExtra(Intent.EXTRA_SUBJECT, "MyToolbox Log Report");
				String[] sendTo = {"support@vendor.example"};
				intent.putExtra(Intent.EXTRA_EMAIL, sendTo);
				
				intent.setType("message/rfc822");
				parent.options.startActivity(Intent.createChooser(intent, "Title:"));
				Logger.progressDialog.dismiss();
			} 
			catch (Exception ex) {
				Logger.progressDialog.dismiss();
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) { }
				}
			}
		}
	}
