package unnamed;

/**
 * The action of a backup run, as StateConstants gives it: zero interactive, scheduled a run the
 * alarm started.
 */
public class BackupMode {
	public static final Integer zero = StateConstants.INTERACTIVE;
	public static final Integer scheduled = StateConstants.SCHEDULED;
}
