/*
 * Shows showFightPiracyDialog with an empty string as its message.
 */
package unnamed;

final class EmptyMessageRunnable2 implements Runnable {
	public void run() {
		ActivationHelper.showFightPiracyDialog("");
	}
}
