package unnamed;

/**
 * Worker for site query mode: it requests the upgrade from upgradeSitePath, a question mark and
 * the version query.
 */
class UpgradeWithQueryThread extends Thread {
final UpgradeClickListener owner;

UpgradeWithQueryThread(UpgradeClickListener upgradeClickListener) {
    owner = upgradeClickListener;
}

public void run() {
	owner.utilities.requestUpgrade("Upgrade MyBackup", "http:"+owner.utilities.mainBackup.upgradeSitePath+"?"+owner.utilities.getVersionQuery());
}
}
