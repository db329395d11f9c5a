package unnamed;

/**
 * Plain holder whose fields are set and read directly, unchecked.
 */
public class BackupRecord {

	public String label;
	public long timestamp;
	public int count;

}
