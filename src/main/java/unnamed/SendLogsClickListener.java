/*
 * Yes handler of the send-logs prompt: it shows an indeterminate please-wait dialog in
 * AppLog.progressDialog and only then starts LogcatEmailThread, which dismisses that dialog when
 * it ends.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Options;
import com.valratro.android.MyBackupRoot.R;

final class SendLogsClickListener implements DialogInterface.OnClickListener {
		final Options options;
		SendLogsClickListener(Options options)
		{
			this.options = options;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			AppLog.progressDialog = ProgressDialog.show(options, options.getString(R.string.PleaseWait),
					options.getString(R.string.PleaseWait), true);
			new LogcatEmailThread(this).start();
		}
	}
