/*
 * Stand-in for the licensing library's result listener, which the app's LicenseCheckTask and
 * LicenseTask run against. It lives in their package because they name it there.
 */
package unnamed;

import com.android.vending.licensing.bbbb;

public class LicenseCallback {
	public final bbbb checker;
	public final bbbb.Validator listener;

	public LicenseCallback(bbbb checker, bbbb.Validator listener) {
		this.checker = checker;
		this.listener = listener;
	}

	/** Hands the service's reply to the app's result task. */
	public void verifyLicense(int responseCode, String signedData, String signature) {
		new LicenseCheckTask(this, responseCode, signedData, signature).run();
	}

	public void cancelTimeout() {
	}
}
