/*
 * Runs EjitongCard end to end on the card described by the card file. Each test gets a card opened
 * by init and closed by release, reads or writes it as an app would, and checks both the decoded
 * values and the exact commands sent. Commands are seen by capturing System.out, where the library
 * prints each one after Send------->, so the command checks depend on that print format and on the
 * file's answers.
 */
package cn.com.milalix.yijitong.edep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs, through EjitongCard as an app calls it, on the stand-in card of stubs/sim-card.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class EjitongCardTest {

	static final String AID = "D1560001018001";

	private final PrintStream console = System.out;
	/**
	 * JUnit makes a new instance per test, so this starts empty for each test and gathers
	 * everything printed until close restores the console.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private Context context;
	private EjitongCard card;

	@Before
	public void open() throws Exception {
		System.setOut(new PrintStream(sent, true));
		context = RuntimeEnvironment.getApplication();
		card = EjitongCard.getDefaultCard();
		card.init(AID, context);
	}

	@After
	public void close() {
		card.release();
		System.setOut(console);
	}

	private boolean wasSent(String command) {
		// Requiring the line separator right after the command makes this an exact match, not a
		// prefix match.
		return sent.toString().contains("Send------->" + command + System.lineSeparator());
	}

	@Test
	public void initAndReleaseOpenAndCloseTheCard() throws Exception {
		assertEquals(123.45f, card.GetBalance(), 0.001f);
		card.release();
		card.init(AID, context);
		assertEquals(123.45f, card.GetBalance(), 0.001f);
		card.release();
		// The card file has no SELECT answer for this AID, so the session throws
		// NoSuchElementException, and init must still work afterwards.
		assertThrows(NoSuchElementException.class, () -> card.init("A0000000031010", context));
		card.init(AID, context);
		assertEquals(123.45f, card.GetBalance(), 0.001f);
	}

	@Test
	public void applicationDataComesFromFile15() {
		assertTrue(card.GetCommonapplicationData().isOkey());
		assertEquals("5100000000000001", card.GetIssuerIdentification());
		assertEquals("02", card.GetApplicationType());
		assertEquals("01", card.GetApplicationVersion());
		assertEquals("20261216000000001234", card.GetApplicationofSN());
		assertEquals("20260101", card.GetApplicationBeginDate());
		assertEquals("20311231", card.GetApplicationExpiryDate());
		assertEquals("55AA", card.GetIssuerFCI());
	}

	@Test
	public void holderDataComesFromFile16() {
		assertEquals("ZHANG SAN", card.GetUserName().trim());
		assertTrue(card.GetUseNumber().startsWith("313130313031"));
		assertEquals("12", card.GetUserNumberofID());
		assertEquals("13800138000FFFFF", card.GetUserPhoneNumber());
		assertEquals("01062345678FFFFF", card.GetUsertelenumber());
		assertEquals("00000000000000000000000000009876", card.GetUsernumberofEnterpise());
		assertEquals("000456", card.GetUserAccount());
		assertEquals("00001234", card.GetUserCardnumber());
		assertEquals("04", card.GetUserCardtype());
		assertEquals("0001", card.GetUserIDtype());
	}

	@Test
	public void limitsDataComesFromFile19() {
		assertEquals("01", card.GetCardStatus());
		assertEquals("112233445566", card.GetTerminalNumber());
		assertEquals("20281231", card.GetExpDateofUser());
		assertEquals("0BB8", card.GetExceededofMeal());
		assertEquals("0005", card.GetExceededofCount());
		assertEquals("2710", card.GetExceededofDay());
		assertEquals("00000001", card.GetExceededVersion());
		assertEquals("000001F4", card.GetAccumulateofMeal());
		assertEquals("1216", card.GetLastDay());
		assertEquals("03", card.GetCountofDay());
		assertEquals("20261216", card.GetResetofDate());
	}

	@Test
	public void purseBalanceIsInYuan() {
		assertEquals(123.45f, card.GetBalance(), 0.001f);
		// With the byte 0x02 the balance comes back in hundredths, 12345 for 123.45; 0x03 gives
		// -1.
		assertEquals(12345, card.GetBalance((byte) 0x02));
		assertEquals(-1, card.GetBalance((byte) 0x03));
	}

	@Test
	public void depositBalanceIsReadBehindThePin() {
		assertEquals(100000, card.GetEdBalance());
		// The deposit balance is read only after VERIFY with the three-byte PIN 000000.
		assertTrue(wasSent("0020000003000000"));
	}

	@Test
	public void lastTransactionsAreReadNewestFirst() {
		List<RecordTrade> records = new ArrayList<RecordTrade>();
		// Asking for 2 gives the trades of 20261215 and 20261210 in that order; a null list gives
		// -1.
		card.getTradeList(2, records);
		assertEquals(2, records.size());
		RecordTrade newest = records.get(0);
		assertEquals("0003", newest.GetTradeSSC());
		assertEquals("000003E8", newest.GetAmountTrade());
		assertEquals("06", newest.GetTradeType());
		assertEquals("112233445566", newest.GetposId());
		assertEquals("20261215", newest.GetTradeDate());
		assertEquals("120530", newest.GetTradeTime());
		assertEquals("20261210", records.get(1).GetTradeDate());
		assertEquals(-1, card.getTradeList(3, null));
	}

	@Test
	public void transactionsBetweenTwoTimesIncludeBoth() {
		List<RecordTrade> records = new ArrayList<RecordTrade>();
		// The test name says both bounds are kept. Here 3 is returned while two records are added,
		// so the return value is not the record count.
		assertEquals(3, card.getTradeList("20261201181500", "20261212000000", records));
		assertEquals(2, records.size());
		assertEquals("20261210", records.get(0).GetTradeDate());
		assertEquals("20261201", records.get(1).GetTradeDate());
		assertEquals(-1, card.getTradeList("not a date", "20261212000000", records));
		assertEquals(-1, card.getTradeList("20261201181500", "20261212000000", null));
	}

	@Test
	public void creditLoadSendsMac2AndReturnsTheTac() {
		byte[] tac = card.credit_load((byte) 0x02, (byte) 0x01, 100, Method.str2bytes("112233445566"),
				Method.str2bytes("20261216"), Method.str2bytes("101530"));
		// The load sends 8050 with 01, the amount 100 as 00000064 and the terminal, then 8052 with
		// the date, the time and the MAC worked out in ApduTest; the card's answer 5A6B7C8D comes
		// back as the TAC.
		assertArrayEquals(Method.str2bytes("5A6B7C8D"), tac);
		assertTrue(wasSent("805000020B0100000064112233445566" + "10"));
		assertTrue(wasSent("805200000B20261216101530F2918913" + "04"));
	}

	@Test
	public void creditLoadStopsAtAWrongPin() throws Exception {
		File refusing = File.createTempFile("sim-card", ".txt");
		// This card answers SELECT with 9000 and every command starting 0020 with 63C1, a refused
		// PIN, and has no other answers.
		Files.write(refusing.toPath(), ("00A4040007" + AID + " 9000\n0020 63C1\n").getBytes());
		// Reader reads sim.card when a session opens, so only a card opened after this line sees
		// the file; finally clears the property so later tests use the default file.
		System.setProperty("sim.card", refusing.getPath());
		try {
			EjitongCard other = EjitongCard.getDefaultCard();
			other.init(AID, context);
			assertNull(other.credit_load((byte) 0x02, (byte) 0x01, 100, Method.str2bytes("112233445566"),
					Method.str2bytes("20261216"), Method.str2bytes("101530")));
			// A refused PIN must stop the load before the 8050 command is sent.
			assertFalse(wasSent("805000020B0100000064112233445566" + "10"));
			other.release();
		} finally {
			System.clearProperty("sim.card");
			refusing.delete();
		}
	}

	@Test
	public void limitsAreUpdatedWithTheMaintenanceKeyMac() {
		String key = "00112233445566778899AABBCCDDEEFF";
		assertTrue(card.UpdateExceededofMeal((short) 50, key));
		// 04D6 is UPDATE BINARY with secure messaging: P1 99 selects short file 19 at offset 0F,
		// and Lc 06 covers the value 0032 (50) and the four-byte MAC. The MAC starts from
		// A1B2C3D4, which this card returns to 0084000004.
		assertTrue(wasSent("04D6990F060032BFCECC39"));
		assertTrue(card.UpdateExceededofCount((short) 50, key));
		// The other two limits are at offsets 11 and 13 of the same file, two bytes apart.
		assertTrue(wasSent("04D69911060032" + MACmethod.PBOC_3DES_MAC("04D69911060032", key, "A1B2C3D4")));
		assertTrue(card.UpdateExceededofDay((short) 50, key));
		assertTrue(wasSent("04D69913060032" + MACmethod.PBOC_3DES_MAC("04D69913060032", key, "A1B2C3D4")));
	}

	@Test
	public void personalizeCompleteSetsTheStatus() {
		assertEquals("9000", card.personalizeComplete(AID));
		// 80F0 is GlobalPlatform SET STATUS for an application, and P2 0F marks it personalized.
		assertTrue(wasSent("80F0400F07" + AID));
	}

	@Test
	public void depersonalizeAuthenticatesThenSetsTheStatus() {
		String random = card.getDepersonalizeRandom();
		assertEquals("1122334455667788", random);
		// A four-digit value gives an empty string. An eight-byte value is sent as EXTERNAL
		// AUTHENTICATE, followed by SET STATUS with P2 07, which makes the application selectable
		// again.
		assertEquals("", card.depersonalize("1234", AID));
		assertEquals("9000", card.depersonalize("0011223344556677", AID));
		assertTrue(wasSent("00820000080011223344556677"));
		assertTrue(wasSent("80F0400707" + AID));
	}

	@Test
	public void seIdComesFromTheCardManager() {
		assertEquals("A1B2C3D4E5F601020304", EjitongCard.getSeId(context));
	}

	@Test
	public void capStatusReadsTheLifeCycle() {
		assertEquals(0, EjitongCard.getCapStatus(AID, context));
		// GET STATUS for applications, filtered by tag 4F with the AID; an AID this card does not
		// know gives 3.
		assertTrue(wasSent("80F24000094F07" + AID));
		assertEquals(3, EjitongCard.getCapStatus("A0000000031010", context));
	}

	@Test
	public void anyCommandReachesTheCard() {
		// A spaced hex string works as a command, and getBytes drops the status word.
		assertArrayEquals(Method.str2bytes("A1B2C3D4"), card.sendapdu("00 84 00 00 04").getBytes());
		assertTrue(card.sendapdu(Method.str2bytes("0084000008")).isOkey());
		// This card file accepts 000000 as the PIN and refuses 123456.
		assertTrue(card.veifyPin("000000"));
		assertFalse(card.veifyPin("123456"));
		assertTrue(card.UpdataRecord((byte) 0x18, (byte) 0x01, (byte) 0x04, Method.str2bytes("0102"),
				Method.str2bytes("0A0B0C0D")).isOkey());
		// UPDATE RECORD with CLA 04 and record 01; P2 C4 is short file 18 shifted left by three
		// plus mode 04, and Lc 06 covers two data bytes and four MAC bytes.
		assertTrue(wasSent("04DC01C40601020A0B0C0D"));
	}
}
