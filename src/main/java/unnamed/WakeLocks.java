/*
 * Keeps two static wake locks, one partial and one dim-screen. Each acquire method replaces any
 * lock already stored, and each release method releases the stored lock and clears its field.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocks {
    private static PowerManager.WakeLock wakeLock = null;
    private static PowerManager.WakeLock secondaryWakeLock = null;

    public static void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        // A lock still held is released first, so repeated calls hold only one.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyBackup");
        // Acquired without a timeout, so the CPU stays awake until releaseWakeLock runs.
        wakeLock.acquire();
    }

    public static void releaseWakeLock(Context context) {
        try {
            if (wakeLock != null) {
                // Errors are swallowed, and if release throws, the field keeps its old lock.
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception ex) {
        }
    }

    static void acquireSecondaryWakeLock(Context context) {
        // Unlike the partial lock, the old lock is released here without an isHeld check.
        if (secondaryWakeLock != null)
            secondaryWakeLock.release();

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        secondaryWakeLock = pm
                .newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "MyBackup2");
        // Keeps the screen on, dimmed, as well as the CPU, until releaseSecondaryWakeLock.
        secondaryWakeLock.acquire();
    }

    public static void releaseSecondaryWakeLock(Context context) {
        try {
            if (secondaryWakeLock != null) {
                secondaryWakeLock.release();
                secondaryWakeLock = null;
            }
        } catch (Exception ex) {
        }
    }
}
