/*
 * Single-method callback interface: onDismissed takes no arguments and returns nothing.
 */
package unnamed;

/**
 * Told when the dialog of ActivationHelper.showAlertWithListener is closed with OK.
 */
public interface DismissCallback {
	void onDismissed();
}
