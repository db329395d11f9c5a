/*
 * Stand-in for the licensing library's policy. There is no licence service here, so the policy
 * never allows access.
 */
package com.android.vending.licensing;

import android.content.Context;

public class dddd {
	final Context context;
	final qqqq obfuscator;

	public dddd(Context context, qqqq obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}

	public boolean allowAccess() {
		return false;
	}
}
