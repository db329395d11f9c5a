package unnamed;

/**
 * One backup set of the set picker: its name, size in bytes and kind (0 a zip file, 1 a folder).
 */
public class BackupRecord {

	public String name;
	public long size;
	public int type;

}
