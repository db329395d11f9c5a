/*
 * Boxed mode codes 0 to 3; being Integer objects, they should be compared with equals.
 */
package unnamed;

/**
 * The build modes MainBackup.buildMode is compared with.
 */
public class ModeConstants2
{
	public static final Integer MODE_MARKET = Integer.valueOf(0);

	public static final Integer MODE_SITE_PACKAGE = Integer.valueOf(1);

	public static final Integer MODE_SITE_QUERY = Integer.valueOf(2);

	public static final Integer MODE_REVIEW = Integer.valueOf(3);
}
