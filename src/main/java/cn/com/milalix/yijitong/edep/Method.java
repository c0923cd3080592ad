/*
 * Converts between hex text and bytes, and between big-endian bytes and int or short values, for
 * the card code.
 */
package cn.com.milalix.yijitong.edep;

import java.nio.ByteBuffer;

/**
 * Hex text and big-endian number helpers. Hex text out is uppercase, two digits a byte.
 */
public class Method {

	public static String bytesToHexString(byte[] bytes) {
		if (null == bytes) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(byte2HexString(b));
		}
		return hex.toString();
	}

	public static String byte2HexString(byte b) {
		// Masking with 0xFF stops sign extension, so the byte 0x80 gives 80 and not a negative
		// number.
		return String.format("%02X", b & 0xFF);
	}

	public static byte[] str2bytes(String hex) {
		return PbocCardEDEP.stringToByteArray(hex);
	}

	public static int bytes2Int(byte[] bytes) {
		// Reads the first four bytes as a big-endian int; fewer than four bytes throw
		// BufferUnderflowException.
		return ByteBuffer.wrap(bytes).getInt();
	}

	public static byte[] intToByteArray(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public static byte[] short2Bytes(short value) {
		return ByteBuffer.allocate(2).putShort(value).array();
	}
}
