/*
 * Uses the stock HttpClient decision on whether to retry, then logs it and pauses two seconds
 * before allowing a retry.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public final class RetryHandler extends DefaultHttpRequestRetryHandler {

	public RetryHandler(int retryCount, boolean requestSentRetryEnabled) {
		super(retryCount, requestSentRetryEnabled);
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		// The bounds set by retryCount and requestSentRetryEnabled in the constructor govern this
		// answer.
		boolean retry = super
				.retryRequest(exception, executionCount, context);

		if (!retry) {
			Log.e("MyBackuphttp", executionCount+" Won't retry:"
					+ exception.toString());
			return false;
		} else {
			//try to wait
			try {
				// The pause blocks the calling thread; an interrupt cuts it short and the retry
				// still goes ahead.
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
			}
			Log.e("MyBackuphttp", executionCount+" Retrying request:"
					+ exception.toString());
		}
		return true;
	}

}
