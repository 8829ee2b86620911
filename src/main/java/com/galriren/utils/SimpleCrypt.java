package com.galriren.utils;

import java.nio.charset.StandardCharsets;

/**
 * The encoding in which the ERP server sends the sellers' passwords (GetVendedoresJSON, field
 * "pass"). The text is the UTF-8 bytes of the password, each byte i (from 0) XORed with
 * (key + i) & 0xFF, written as two hexadecimal digits per byte.
 */
public class SimpleCrypt {

	/**
	 * Decodes a password encoded with the given key. An empty text gives an empty password; a text
	 * that is not pairs of hexadecimal digits throws IllegalArgumentException.
	 */
	public static String simpleDecrypt(String sTexto, int key) {
		// Checked before trim, so a text of only spaces gets past this test. It trims to length 0
		// and still gives "".
		if (sTexto == null || sTexto.isEmpty()) return "";
		String sHex = sTexto.trim();
		if (sHex.length() % 2 != 0)
			throw new IllegalArgumentException("Texto cifrado no valido");
		byte[] bytes = new byte[sHex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int alto = Character.digit(sHex.charAt(2 * i), 16);
			int bajo = Character.digit(sHex.charAt(2 * i + 1), 16);
			if (alto < 0 || bajo < 0)
				throw new IllegalArgumentException("Texto cifrado no valido");
			// Worked example: hex "4A" with key 3 at i = 0 gives 0x4A ^ 0x03 = 0x49. At i = 300
			// the key part is (3 + 300) & 0xFF = 47.
			bytes[i] = (byte) (((alto << 4) | bajo) ^ ((key + i) & 0xFF));
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

}
