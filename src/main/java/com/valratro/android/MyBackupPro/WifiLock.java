package com.valratro.android.MyBackupPro;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Process-wide holder for a single full-mode Wi-Fi lock tagged "MyBackup".
 */
public class WifiLock {
	private static WifiManager wifiManager;
	private static WifiManager.WifiLock wifiLock = null;
	
	public static void acquire(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// One lock is kept, so a second acquire before release holds no other lock.
		if (wifiLock == null)
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyBackup");
		if (!wifiLock.isHeld())
            wifiLock.acquire();
	}
	
	/**
	 * Does nothing if acquire was never called or the lock is not held.
	 */
	public static void release() {
		if (wifiLock != null) {
			if (wifiLock.isHeld())
				wifiLock.release();
		}
	}
}
