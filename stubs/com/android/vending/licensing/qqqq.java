/*
 * Stand-in for the licensing library's obfuscator over the stored licence data. It keeps its
 * inputs; nothing here stores or unlocks a licence.
 */
package com.android.vending.licensing;

public class qqqq {
	final byte[] salt;
	final String packageName;
	final String deviceId;

	public qqqq(byte[] salt, String packageName, String deviceId) {
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
