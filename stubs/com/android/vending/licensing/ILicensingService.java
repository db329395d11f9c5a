/*
 * Stand-in for the licensing service interface (the licence service can't be had here).
 */
package com.android.vending.licensing;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Lacks the library's nested Stub class.
 */
public interface ILicensingService extends IInterface {
	void checkLicense(long nonce, String productId, ILicenseResultListener callback) throws RemoteException;
}
