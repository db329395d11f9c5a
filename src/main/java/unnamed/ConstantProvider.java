package unnamed;

/**
 * Request codes of the activities MyBackup starts for a result.
 */
public class ConstantProvider {
	// the package installer, started for each APK a restore installs
	public static final Integer SCREEN_RESTORE = Integer.valueOf(1);
}
