package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads a schedule's item list (the AppItems ScheduleSaveThread wrote).
 */
public class AppObjectInputStream extends ObjectInputStream {

	public AppObjectInputStream(InputStream in) throws IOException {
		super(in);
	}
}
