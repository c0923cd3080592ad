/*
 * Computes PBOC DES values on hex text: encryptMode enciphers data under a key, and both MAC
 * methods share one CBC chain under a single DES key. The double-length MAC adds a decrypt and an
 * encrypt of the chain's last block. Every method turns hex into bytes with Method.str2bytes,
 * ciphers through des, and turns the result back with Method.bytesToHexString, so inputs must be
 * whole bytes of hex text.
 */
package cn.com.milalix.yijitong.edep;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBOC DES figures on hex text: a key's encryption of data, and the MACs with a single and a
 * double length key. Hex text out is uppercase.
 */
public class MACmethod {

	/**
	 * Encrypts data with key by algorithm ("DES" or "DESede"), ECB, no padding.
	 */
	public static String encryptMode(String data, String key, String algorithm) {
		// With no padding, data must be a multiple of eight bytes; otherwise the cipher fails and
		// des throws IllegalArgumentException.
		return Method.bytesToHexString(des(Method.str2bytes(data), Method.str2bytes(key), algorithm, Cipher.ENCRYPT_MODE));
	}

	/**
	 * The first four bytes of the DES CBC chain over data padded with 80 and 00, from init padded
	 * with 00 to eight bytes. key is eight bytes.
	 */
	public static String PBOC_DES_MAC(String data, String key, String init) {
		byte[] mac = chain(data, Method.str2bytes(key), init);
		// The chain ends with an eight-byte block, and its first eight hex digits are the
		// four-byte MAC.
		return Method.bytesToHexString(mac).substring(0, 8);
	}

	/**
	 * The same chain with the left half of a 16-byte key, then the last block decrypted with the
	 * right half and encrypted with the left half.
	 */
	public static String PBOC_3DES_MAC(String data, String key, String init) {
		byte[] keys = Method.str2bytes(key);
		byte[] left = Arrays.copyOfRange(keys, 0, 8);
		byte[] right = Arrays.copyOfRange(keys, 8, 16);
		byte[] mac = chain(data, left, init);
		// The chain's last step already encrypts under left, so these two steps make the final
		// block a triple DES encryption with keys left, right, left.
		mac = des(mac, right, "DES", Cipher.DECRYPT_MODE);
		mac = des(mac, left, "DES", Cipher.ENCRYPT_MODE);
		return Method.bytesToHexString(mac).substring(0, 8);
	}

	private static byte[] chain(String data, byte[] key, String init) {
		// Appends 80, then 00 until the hex length is a multiple of 16, so a padding block is
		// always added: 14 hex digits become 16, and 36 become 48.
		String padded = data + "80";
		while (padded.length() % 16 != 0) {
			padded += "00";
		}
		String iv = init;
		// init is right-padded with 00 to eight bytes, so A1B2C3D4 starts the chain as
		// A1B2C3D400000000.
		while (iv.length() < 16) {
			iv += "00";
		}
		byte[] blocks = Method.str2bytes(padded);
		byte[] block = Method.str2bytes(iv);
		// Each eight-byte block is XORed into the running value and then enciphered, so the result
		// depends on every block in order.
		for (int i = 0; i < blocks.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= blocks[i + j];
			}
			block = des(block, key, "DES", Cipher.ENCRYPT_MODE);
		}
		return block;
	}

	private static byte[] des(byte[] data, byte[] key, String algorithm, int mode) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, algorithm));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Wraps every cipher failure, such as a wrong key length or a partial block, so
			// callers see an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}
}
