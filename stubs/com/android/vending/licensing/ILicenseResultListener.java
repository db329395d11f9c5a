/*
 * Stand-in for the licensing library's result listener interface (the library can't be had here).
 */
package com.android.vending.licensing;

import android.os.IInterface;

/**
 * Lacks the library's verifyLicense method.
 */
public interface ILicenseResultListener extends IInterface {
}
