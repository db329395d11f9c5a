package unnamed;

/**
 * Worker for site package mode: it requests the upgrade from upgradeSitePath with the fixed
 * package name appended directly and no query string.
 */
class UpgradeFromSiteThread extends Thread {
final UpgradeClickListener owner;

UpgradeFromSiteThread(UpgradeClickListener upgradeClickListener) {
    owner = upgradeClickListener;
}
public void run() {
	owner.utilities.requestUpgrade("Upgrade MyBackup", "http:"+owner.utilities.mainBackup.upgradeSitePath+"com.valratro.android.MyBackupRoot");
}
}
