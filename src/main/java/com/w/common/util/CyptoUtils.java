/*
 * encode and decode are inverses under the same key. encode turns UTF-8 text into DES bytes and
 * then Base64 text. decode undoes the Base64, decrypts and reads the bytes back as UTF-8. Each
 * call builds its own Cipher through cipher, so no cipher state is shared between calls or
 * threads.
 */
package com.w.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with a shared key, Base64 text, for the QR payload; and MD5 digests as hex.
 */
public class CyptoUtils {

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key and throws when there are fewer, which
		// reaches the caller of encode or decode.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}

	public static String encode(String data, String key) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decode(String data, String key) throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data));
		return new String(out, StandardCharsets.UTF_8);
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte, so the 16-byte MD5 digest gives 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
