package unnamed;

/**
 * Worker started by BuyProClickListener: it requests the upgrade from upgradeSitePath followed by
 * the buy dialog's extraText.
 */
class UpgradeThread extends Thread {
final BuyProClickListener owner;

UpgradeThread(BuyProClickListener buyProClickListener) {
    owner = buyProClickListener;
}
public void run() {
	owner.owner.utilities.requestUpgrade(
			"Upgrade MyBackup", "http:"+ owner.owner.utilities.mainBackup.upgradeSitePath+owner.owner.extraText);
}
}
