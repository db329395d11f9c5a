/*
 * Gives StateConstants' interactive and scheduled codes as boxed Integer constants.
 */
package unnamed;

/**
 * The action of a backup run, as StateConstants gives it: interactive, or scheduled for a run the
 * alarm started.
 */
public class BackupMode {
	public static final Integer interactive = StateConstants.INTERACTIVE;
	public static final Integer scheduled = StateConstants.SCHEDULED;
}
