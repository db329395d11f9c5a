/*
 * Stand-in for the licensing library's callback type (the library itself can't be had here).
 * Only the members the app calls are declared.
 */
package com.android.vending.licensing;

import java.util.HashMap;

public interface aaaa {
	/** The reply of the licence check; the app counts it as licensed only for the values it expects. */
	void a(HashMap extendedParams);

	/** The check could not be made. */
	void a(ae error);

	public static class ae {
	}
}
