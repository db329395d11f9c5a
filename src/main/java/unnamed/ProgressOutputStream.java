package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts bytes sent and reports the running total, aborting with IOException once
 * MainBackup.backupCancelled is set.
 */
class ProgressOutputStream extends FilterOutputStream {
	final CancellableMultipartEntity entity;
	private long bytesWritten = 0;
	private OutputStream target;
	public ProgressOutputStream(CancellableMultipartEntity _entity,
			OutputStream outstream) {
		super(outstream);
		target = outstream;
		entity = _entity;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (MainBackup.backupCancelled)
			throw new IOException("Canceled exception");

		// Push out the data to the filtered stream
		target.write(buffer, offset, count);

		// Update the progress counter and notify progress listener
		bytesWritten += count;
		// Reports the cumulative total, not this chunk's size: writes of 4096 then 100 bytes
		// report 4096 then 4196.
		entity.progressListener.updateProgress(bytesWritten);
	}

	@Override
	public void write(int oneByte) throws IOException {
		if (MainBackup.backupCancelled)
			throw new IOException("Canceled exception");

		super.write(oneByte);
		bytesWritten++;
		entity.progressListener.updateProgress(bytesWritten);
	}
}
