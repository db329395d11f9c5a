/*
 * A browser-compatible multipart HTTP body that writes through a ProgressOutputStream, which
 * reports bytes sent to the ProgressTracker and aborts once MainBackup.backupCancelled is set.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CancellableMultipartEntity extends MultipartEntity {
	// receives the upload progress
ProgressTracker progressListener;

public CancellableMultipartEntity(ProgressTracker _progressListener) {
	super(HttpMultipartMode.BROWSER_COMPATIBLE);
	progressListener = _progressListener;
}


@Override

	public void writeTo(final OutputStream outStream) throws IOException {
		
		// A new counting stream, with its count back at zero, is made only when the target stream
		// changes, so repeated writes to the same stream share one running total.
		if (this.outputStream == null || this.outputStream!=outStream)
		{
			this.outputStream = outStream;
			countingStream = new ProgressOutputStream(this,outStream);
		}

		if(MainBackup.backupCancelled) 
			throw new IOException("Canceled exception");
		
		super.writeTo(countingStream);
	}

	private OutputStream outputStream = null; 
	private ProgressOutputStream countingStream = null;


}
