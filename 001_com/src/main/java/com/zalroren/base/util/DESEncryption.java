package com.zalroren.base.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) decryption of the passwords kept in the configuration:
 * both the cipher text and the 8-byte key are written as hexadecimal digits.
 */
public class DESEncryption {

	/**
	 * @param cipherText hexadecimal cipher text
	 * @param key 16 hexadecimal digits
	 * @return the plain text, or null for null
	 */
	public static String unencrypt16(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(fromHex(key))));
			return new String(cipher.doFinal(fromHex(cipherText)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot decrypt the password: " + e.getMessage(), e);
		}
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
