package com.galriren.lanupdates;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence values that are kept on the device (THuella). AES in CBC mode with PKCS5
 * padding; the key is the SHA-256 of the given key text. The result is the random 16-byte IV
 * followed by the cipher text, in Base64 without line breaks.
 */
public class CryptoLan {

	private final SecretKeySpec clave;

	public CryptoLan(String sClave) {
		try {
			// The digest is always 32 bytes, so the key is AES-256 whatever the length of the
			// text. The same text always gives the same key.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(sClave.getBytes(StandardCharsets.UTF_8));
			clave = new SecretKeySpec(hash, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String sTexto) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		// A new random IV on every call makes the same text encrypt differently each time.
		// Decryption must take the first 16 bytes as the IV.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, clave, new IvParameterSpec(iv));
		byte[] cifrado = cipher.doFinal(sTexto.getBytes(StandardCharsets.UTF_8));
		byte[] resultado = new byte[iv.length + cifrado.length];
		System.arraycopy(iv, 0, resultado, 0, iv.length);
		System.arraycopy(cifrado, 0, resultado, iv.length, cifrado.length);
		// For example, a 5-byte text pads to 16 bytes of cipher text. With the IV that makes 32
		// bytes, which is 44 Base64 characters. A 16-byte text gains a full padding block.
		return Base64.encodeToString(resultado, Base64.NO_WRAP);
	}

}
