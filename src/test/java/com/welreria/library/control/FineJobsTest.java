/*
 * Drives fine payment from start to end through HomeActivity against the web service. Each test
 * signs in through ParkJobsTest.signedIn and opens the pay-ticket menu from the logged-in menu. It
 * then reaches TicketSummaryFragment in one of three ways: typing a fine number on the keypad,
 * scanning a bar code, or tapping a notification. Confirming the summary leads to
 * TicketReceiptFragment, after which the balance and notification count in the bottom bar are
 * checked. Refusals appear in the summary's error text, or in a dialog when the operation has gone
 * stale.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.welreria.library.AppTestCase;
import com.welreria.library.R;

import org.junit.Test;

public class FineJobsTest extends AppTestCase {

	/**
	 * Expects a signed-in home: openMenu brings up UserLoggedFragment, whose ticket entry opens
	 * the pay-ticket menu.
	 */
	static void openPayTicketMenu(HomeActivity home) {
		home.openMenu();
		waitForScreen(home, UserLoggedFragment.class);
		click(home, R.id.menu_ticket);
		waitForScreen(home, PayTicketMenuFragment.class);
	}

	/** Types the number on the screen's keypad and asks for the fine. */
	static View fineSummary(HomeActivity home, String number) {
		openPayTicketMenu(home);
		// R.id.fine_number is used here as the item id of the menu row that pick looks for.
		pick(home, R.id.list_menu, R.id.fine_number);
		waitForScreen(home, TicketNumberFragment.class);
		int[] keys = {R.id.btn_number_0, R.id.btn_number_1, R.id.btn_number_2, R.id.btn_number_3, R.id.btn_number_4,
				R.id.btn_number_5, R.id.btn_number_6, R.id.btn_number_7, R.id.btn_number_8, R.id.btn_number_9};
		for (char digit : number.toCharArray()) {
			// keys is indexed by digit value, so every character of number must be '0' to '9'.
			click(home, keys[digit - '0']);
		}
		click(home, R.id.btn_confirm);
		waitForScreen(home, TicketSummaryFragment.class);
		return screen(home).getView();
	}

	@Test
	public void payByNumberShowsTheReceiptAndUpdatesTheBar() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		openPayTicketMenu(home);
		pick(home, R.id.list_menu, R.id.fine_number);
		waitForScreen(home, TicketNumberFragment.class);
		for (int key : new int[] {R.id.btn_number_2, R.id.btn_number_0, R.id.btn_number_1, R.id.btn_number_3}) {
			click(home, key);
		}
		// The keys 2, 0, 1, 3 show as "20-13", so the field inserts a dash after the first two
		// digits.
		assertEquals("20-13", text(screen(home).getView(), R.id.edit_number));
		// The keyboard's "next" comes without a key event and asks for nothing.
		((android.widget.TextView) home.findViewById(R.id.edit_number)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
		// The screen has not moved on, because the editor action requested nothing.
		assertTrue(screen(home) instanceof TicketNumberFragment);
		// openMenu returns to the logged-in menu, which is where fineSummary starts.
		home.openMenu();

		View summary = fineSummary(home, "20130001");
		assertEquals("15.00 EUR", text(summary, R.id.amount));
		assertEquals("1234ABC", text(summary, R.id.license));
		click(home, R.id.btn_confirm);
		waitForScreen(home, TicketReceiptFragment.class);

		assertEquals("20130001", text(screen(home).getView(), R.id.fine_number));
		assertEquals("15.00 EUR", text(screen(home).getView(), R.id.amount));
		// The account signed in with 20.00 EUR in LoginJobsTest, and paying 15.00 leaves 5.00. The
		// notification count drops from 2 to 1.
		assertEquals("5.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
		assertEquals("1", text(home.getWindow().getDecorView(), R.id.text_notif_count));
	}

	@Test
	public void fineStatesAndRefusalsAreShown() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		assertEquals("Fine number not found.", text(fineSummary(home, "99999999"), R.id.text_error));
		assertEquals("The fine for plate 1234ABC can't be paid here.", text(fineSummary(home, "20130002"), R.id.text_error));
		assertEquals("The time to pay the fine for plate 5678DEF has passed.", text(fineSummary(home, "20130003"), R.id.text_error));
		assertEquals("The fine for plate 5678DEF is already paid.", text(fineSummary(home, "20130004"), R.id.text_error));

		// Paying the same fine again from its summary: it has changed since it was queried.
		fineSummary(home, "20130005");
		click(home, R.id.btn_confirm);
		waitForScreen(home, TicketReceiptFragment.class);
		// Exit goes back to the summary of the fine just paid, so confirming again repeats a
		// finished operation.
		click(home, R.id.btn_exit);
		waitForScreen(home, TicketSummaryFragment.class);
		click(home, R.id.btn_confirm);
		// The service refuses the repeat as expired, and the refusal shows in a dialog rather than
		// in the summary's error text.
		waitFor(() -> "The operation has expired. Start it again.".equals(dialogMessage()));

		// Logging out first lets the second account sign in on a fresh home.
		click(home, R.id.panel_login_logout);
		HomeActivity bob = ParkJobsTest.signedIn("bob", "secret2");
		View summary = fineSummary(bob, "20130001");
		click(bob, R.id.btn_confirm);
		// The summary stays on screen and only its error layout appears, so the wait is on that
		// layout.
		waitFor(() -> summary.findViewById(R.id.lt_error).getVisibility() == View.VISIBLE);
		assertEquals("Your balance is not enough.", text(summary, R.id.text_error));
	}

	@Test
	public void payByScanningTheBarCode() throws Exception {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		// cameraShows puts the frame path in the camera.frame property before scan builds the
		// scanner activity.
		cameraShows("20130005", BarcodeFormat.CODE_128);
		openPayTicketMenu(home);
		pick(home, R.id.list_menu, R.id.qr_barcode);
		scan(home);
		waitForScreen(home, TicketSummaryFragment.class);
		assertEquals("5.00 EUR", text(screen(home).getView(), R.id.amount));
		click(home, R.id.btn_confirm);
		waitForScreen(home, TicketReceiptFragment.class);
		// The balance drops from 20.00 by the 5.00 fine.
		assertEquals("15.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void payFromTheNotificationsList() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		click(home, R.id.icon_information_notification);
		waitForScreen(home, NotificationsFragment.class);
		ListView list = (ListView) home.findViewById(R.id.list_notifications);
		// The list fills only when the service answers, with the two notifications the bar counts
		// after login.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1234ABC", text(first, R.id.plate_number));
		assertEquals("15.00 EUR", text(first, R.id.money));
		list.performItemClick(first, 0, 0);
		waitForScreen(home, TicketSummaryFragment.class);
		click(home, R.id.btn_confirm);
		waitForScreen(home, TicketReceiptFragment.class);
		// Paying the notified fine takes the count from 2 to 1.
		assertEquals("1", text(home.getWindow().getDecorView(), R.id.text_notif_count));
	}
}
