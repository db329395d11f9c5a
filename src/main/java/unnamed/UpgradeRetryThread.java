package unnamed;

/**
 * Worker for edition 3 in market mode: it requests the upgrade from upgradeSitePath plus a
 * question mark and the version query.
 */
class UpgradeRetryThread extends Thread {
final UpgradeClickListener owner;

UpgradeRetryThread(UpgradeClickListener upgradeClickListener) {
    owner = upgradeClickListener;
}
public void run() {
	owner.utilities.requestUpgrade("Upgrade MyBackup", "http:"+owner.utilities.mainBackup.upgradeSitePath+"?"+owner.utilities.getVersionQuery());
}
}
