/*
 * Encrypts strings with RC4 under a key made from the UTF-8 bytes of the secret and returns the
 * ciphertext as lowercase hex.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 under a text key; the result is written as hex, so it keeps in a TEXT column.
 */
public class StringCipher {
	private final SecretKeySpec key;

	public StringCipher(String secret) throws Exception {
		key = new SecretKeySpec(secret.getBytes("UTF-8"), "RC4");
	}

	public String encrypt(String text) throws Exception {
		// A new Cipher is made on every call, so the keystream restarts and the same text always
		// gives the same hex.
		Cipher rc4 = Cipher.getInstance("RC4");
		rc4.init(Cipher.ENCRYPT_MODE, key);
		byte[] bytes = rc4.doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			sb.append(String.format("%02x", bytes[i] & 0xff));
		return sb.toString();
	}
}
