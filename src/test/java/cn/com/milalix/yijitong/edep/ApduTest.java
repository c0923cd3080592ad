/*
 * Card-free unit tests of APDU building, response splitting, hex parsing and the MAC figures; the
 * MAC values reappear inside the commands that EjitongCardTest checks.
 */
package cn.com.milalix.yijitong.edep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * APDUs as data, hex parsing and the PBOC DES figures.
 */
public class ApduTest {

	@Test
	public void requestsHaveFourLayouts() {
		byte[] data = { 0x01, 0x02 };
		// The four layouts are header only, header with Le, header with Lc and data, and header
		// with Lc, data and Le.
		assertEquals("00A40400", new ApduRequest((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00).toString());
		assertEquals("805C000204", new ApduRequest((byte) 0x80, (byte) 0x5C, (byte) 0x00, (byte) 0x02, (byte) 0x04).toString());
		assertEquals("00200000020102", new ApduRequest((byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x00, (byte) 0x02, data).toString());
		ApduRequest request = new ApduRequest((byte) 0x80, (byte) 0x50, (byte) 0x00, (byte) 0x02, (byte) 0x02, data, (byte) 0x10);
		// Changing data after the build must not reach the buffer, so the request has to keep its
		// own copy.
		data[0] = 0x7F;
		assertArrayEquals(new byte[] { (byte) 0x80, 0x50, 0x00, 0x02, 0x02, 0x01, 0x02, 0x10 }, request.toBuffer());
	}

	@Test
	public void responsesSplitBodyAndStatusWord() {
		// The last two bytes are the status word; 9000 means success, and it is kept out of
		// getBytes and size.
		ApduResponse ok = new ApduResponse(new byte[] { 0x12, 0x34, (byte) 0x90, 0x00 });
		assertTrue(ok.isOkey());
		assertEquals(2, ok.size());
		assertArrayEquals(new byte[] { 0x12, 0x34 }, ok.getBytes());
		ApduResponse wrongPin = new ApduResponse(new byte[] { 0x63, (byte) 0xC2 });
		assertFalse(wrongPin.isOkey());
		assertEquals((short) 0x63C2, wrongPin.getSw12());
		assertEquals(0, wrongPin.getBytes().length);
		ApduResponse none = new ApduResponse(null);
		assertFalse(none.isOkey());
		assertNull(none.getBytes());
	}

	@Test
	public void hexTextDropsSpacesAndASemicolonAndRefusesTheRest() {
		// Whitespace and a semicolon are dropped, while an odd digit count or a non-hex digit
		// gives null.
		assertArrayEquals(new byte[] { (byte) 0x80, 0x5C }, PbocCardEDEP.stringToByteArray(" 80\t5C\n;"));
		assertNull(PbocCardEDEP.stringToByteArray("805"));
		assertNull(PbocCardEDEP.stringToByteArray("80GG"));
	}

	@Test
	public void pbocFiguresMatchIndependentOnes() {
		String sessionKey = MACmethod.encryptMode("1122334400018000", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "DESede");
		assertEquals("D80CDB9E12A7676E", sessionKey);
		// The data holds the amount 00000064, the terminal, the date and the time that the
		// credit-load test passes, under the session key above, so F2918913 is the MAC its 8052
		// command must carry.
		assertEquals("F2918913", MACmethod.PBOC_DES_MAC("000000640211223344556620261216101530", sessionKey, "00000000"));
		assertEquals("BFCECC39", MACmethod.PBOC_3DES_MAC("04D6990F060032", "00112233445566778899AABBCCDDEEFF", "A1B2C3D4"));
	}
}
