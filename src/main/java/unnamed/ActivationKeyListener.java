/*
 * Limits the activation field to ASCII digits, letters and the hyphen, while reporting plain text
 * input so the keyboard offers letters.
 */
package unnamed;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only the characters of an order number into the activation field.
 */
public class ActivationKeyListener extends NumberKeyListener {
	private static final char[] ORDER_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-"
			.toCharArray();

	@Override
	protected char[] getAcceptedChars() {
		return ORDER_CHARS;
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}
}
