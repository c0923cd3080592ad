/*
 * Shows the app path: open the card by AID, print file data and the balance, read the last three
 * trades, then release the card.
 */
package cn.com.milalix.yijitong.edep;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the library, run in Robolectric: mvn -q test -Dtest=CardExample
 */
@RunWith(RobolectricTestRunner.class)
public class CardExample {

	@Test
	public void readTheCard() throws Exception {
		EjitongCard card = EjitongCard.getDefaultCard();
		card.init("D1560001018001", RuntimeEnvironment.getApplication());
		System.out.println("Issuer:  " + card.GetIssuerIdentification());
		System.out.println("Serial:  " + card.GetApplicationofSN());
		System.out.println("Holder:  " + card.GetUserName().trim());
		System.out.println("Balance: " + card.GetBalance());
		List<RecordTrade> records = new ArrayList<RecordTrade>();
		card.getTradeList(3, records);
		for (RecordTrade record : records) {
			// Amounts are hex hundredths of a yuan: 000003E8 is 1000, printed as 10.0.
			System.out.println("Trade:   " + record.GetTradeDate() + " " + record.GetTradeTime()
					+ " amount " + Integer.parseInt(record.GetAmountTrade(), 16) / 100.0);
		}
		// Release closes the card, so a later init can open it again.
		card.release();
	}
}
