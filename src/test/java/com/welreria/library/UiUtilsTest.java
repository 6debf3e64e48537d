/*
 * Checks UiUtils against a signed-in user whose saved account uses EUR. Money is given in
 * hundredths, server date strings are parsed and formatted, and server result codes map to string
 * resources.
 */
package com.welreria.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.welreria.library.model.UserInfo;
import com.welreria.library.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	@Before
	public void signedInUserPaysInEuros() {
		// formatMoney without a currency uses this saved currency, so 1050 prints as "10.50 EUR".
		UserModel.single().saveUserInfo(new Gson().fromJson("{\"cur\":\"EUR\",\"bal\":1050}", UserInfo.class));
	}

	@Test
	public void moneyIsInHundredthsWithTheCurrency() {
		assertEquals("10.50 EUR", UiUtils.formatMoney(1050));
		assertEquals("0.05 USD", UiUtils.formatMoney(5, "USD"));
		assertEquals("-2.00 EUR", UiUtils.formatMoney(-200, "EUR"));
	}

	@Test
	public void cityAmountShowsTheUserAmountOnlyInAnotherCurrency() {
		assertEquals("5.00 EUR", UiUtils.formatMoney(0, 500, "EUR"));
		assertEquals("5.00 EUR", UiUtils.formatMoney(500, 500, "EUR"));
		// The second argument is the amount shown first, in the given currency. The first amount
		// is added in brackets in the user's EUR only when the currencies differ, and it is left
		// out when they match.
		assertEquals("6.50 USD (5.00 EUR)", UiUtils.formatMoney(500, 650, "USD"));
	}

	@Test
	public void serverDatesAreHHmmssddMMyy() {
		// "143005251213" gives minute 30 and the date 25/12/2013, as the following checks show.
		assertEquals(2013, UiUtils.getDateTimeFromString("143005251213").getYear());
		assertEquals(30, UiUtils.getDateTimeFromString("143005251213").getMinuteOfHour());
		assertNull(UiUtils.getDateTimeFromString(""));
		assertEquals("25/12/2013", UiUtils.formatDate("143005251213"));
		assertEquals("", UiUtils.formatTimeDate(null));
		assertEquals("1:05", UiUtils.formatMinutes(65));
	}

	@Test
	public void resultCodesGiveTheirMessages() {
		assertEquals(R.string.upsr_error_not_enough_balance, UiUtils.getErrorMessageId(-33));
		assertEquals(R.string.error_session_expired, UiUtils.getErrorMessageId(-27));
		assertEquals(R.string.urech_summary_error_code_already_used, UiUtils.getErrorMessageId(-32));
		assertEquals(R.string.error_server, UiUtils.getErrorMessageId(-10));
		// Passing the error_server resource id itself also yields error_server.
		assertEquals(R.string.error_server, UiUtils.getErrorMessageId(R.string.error_server));
	}
}
