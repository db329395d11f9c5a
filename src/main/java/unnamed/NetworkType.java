/*
 * Boxed codes 0 to 3 for no connection, wifi, mobile and roaming; compare them with equals.
 */
package unnamed;

/**
 * The kinds of data connection Utilities.getNetworkType tells apart.
 */
public class NetworkType {
	public static final Integer NONE = Integer.valueOf(0);
	public static final Integer WIFI = Integer.valueOf(1);
	public static final Integer MOBILE = Integer.valueOf(2);
	public static final Integer ROAMING = Integer.valueOf(3);
}
