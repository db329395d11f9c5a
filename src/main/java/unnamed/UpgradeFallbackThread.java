package unnamed;

/**
 * Worker for unmatched build modes: it requests the upgrade from "http:" plus upgradeSitePath, a
 * question mark and the version query.
 */
class UpgradeFallbackThread extends Thread {
final UpgradeClickListener owner;

UpgradeFallbackThread(UpgradeClickListener upgradeClickListener) {
    owner = upgradeClickListener;
}
public void run() {
	owner.utilities.requestUpgrade("Upgrade MyBackup", "http:"+owner.utilities.mainBackup.upgradeSitePath+"?"+owner.utilities.getVersionQuery());
}
}
