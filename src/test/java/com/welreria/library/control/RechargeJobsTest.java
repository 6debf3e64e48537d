/*
 * Exercises recharging the balance three ways: with a typed code, with a preset amount charged to
 * a card, and by scanning a code. Each path starts from the bottom bar's balance, passes through
 * the recharge menu and ends on a summary that, after confirming, turns into a receipt or shows an
 * error. Tests start from a 20.00 balance and check the summary amounts, the balance in the bottom
 * bar, and how the menu and confirm button change with city options.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.AppTestCase;
import com.welreria.library.R;

import org.junit.Test;

import java.util.ArrayList;

public class RechargeJobsTest extends AppTestCase {

	/** The recharge menu, opened from the bottom bar's balance. */
	static void openRecharge(HomeActivity home) {
		click(home, R.id.panel_balance);
		waitForScreen(home, UserRechargeFragment.class);
	}

	/**
	 * Returns the summary view whether the code is accepted or refused; refusals are read from its
	 * error text.
	 */
	static View codeSummary(HomeActivity home, String code) {
		openRecharge(home);
		pick(home, R.id.list_menu, R.id.menu_recharge_with_code);
		waitForScreen(home, UserRechargeCodeFragment.class);
		type(screen(home).getView(), R.id.edit_number, code);
		click(home, R.id.btn_confirm);
		waitForScreen(home, UserRechargeSummaryFragment.class);
		return screen(home).getView();
	}

	@Test
	public void rechargeByCodeCreditsTheBalance() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		openRecharge(home);
		// This city offers three ways to recharge; the Lakeside test below sees just one.
		assertEquals(3, ((ListView) home.findViewById(R.id.list_menu)).getAdapter().getCount());

		View summary = codeSummary(home, "RCH1000AAAA");
		assertEquals("10.00 EUR", text(summary, R.id.text_recharge));
		// The new balance is the 20.00 start plus the code's 10.00; confirming with btn2 turns the
		// same view into the receipt.
		assertEquals("30.00 EUR", text(summary, R.id.text_new_balance));
		click(home, R.id.btn2);
		waitFor(() -> "Recharge receipt".equals(text(summary, R.id.title)));
		assertEquals("30.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void rechargeCodeRefusals() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		openRecharge(home);
		pick(home, R.id.list_menu, R.id.menu_recharge_with_code);
		waitForScreen(home, UserRechargeCodeFragment.class);
		click(home, R.id.btn_confirm);
		assertEquals("Enter the number.", lastToast());

		assertEquals("Unknown recharge code.", text(codeSummary(home, "NOSUCHCODE"), R.id.text_error));
		assertEquals("This recharge code has expired.", text(codeSummary(home, "RCH0500BBBB"), R.id.text_error));
		assertEquals("This recharge code is already used.", text(codeSummary(home, "RCH2000CCCC"), R.id.text_error));
	}

	/** Amount path: the first preset (5.00), optionally with auto-recharge, then confirm. */
	static View rechargeAmount(HomeActivity home, boolean auto) {
		openRecharge(home);
		pick(home, R.id.list_menu, R.id.menu_recharge_with_amount);
		waitForScreen(home, UserRechargeCcFragment.class);
		((CheckBox) home.findViewById(R.id.cb_auto_recharge)).setChecked(auto);
		click(home, R.id.btn_confirm);
		waitForScreen(home, UserRechargeSummaryFragment.class);
		View summary = screen(home).getView();
		// The first preset, 5.00, is added to the 20.00 start for the summary, before any card
		// answer is known.
		assertEquals("25.00 EUR", text(summary, R.id.text_new_balance));
		click(home, R.id.btn2);
		return summary;
	}

	@Test
	public void cardOnFileAnswersUnpaid() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		View summary = rechargeAmount(home, false);
		waitFor(() -> summary.findViewById(R.id.lt_error).getVisibility() == View.VISIBLE);
		// The card is left unpaid by default, so the charge fails and the bottom bar keeps 20.00.
		assertEquals("The payment failed.", text(summary, R.id.text_error));
		assertEquals("20.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void paidCardRechargeWithAutoRecharge() {
		// Card charges are made to answer paid before signing in, so the 5.00 reaches the balance
		// and the auto-recharge mark is shown.
		service.setCardChargesPaid(true);
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		View summary = rechargeAmount(home, true);
		waitFor(() -> "Recharge receipt".equals(text(summary, R.id.title)));
		assertEquals("25.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_autorecharge).getVisibility());
	}

	@Test
	public void withoutPresetAmountsConfirmIsOff() {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		// The city's options give an empty list of preset amounts.
		AppConfigurationManager.getInstance().getConfiguration().setRechargeDefValues(new ArrayList<Integer>());
		openRecharge(home);
		pick(home, R.id.list_menu, R.id.menu_recharge_with_amount);
		waitForScreen(home, UserRechargeCcFragment.class);
		assertFalse(home.findViewById(R.id.btn_confirm).isEnabled());
	}

	@Test
	public void theScanAloneIsOfferedInTheMenu() {
		// Lakeside offers the scan alone; its result comes back to the recharge screen.
		HomeActivity home = LoginJobsTest.logInInLakeside();
		openRecharge(home);
		assertEquals(1, ((ListView) home.findViewById(R.id.list_menu)).getAdapter().getCount());
	}

	@Test
	public void rechargeByScanningTheCode() throws Exception {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		// The camera is primed before opening the menu; scanning returns the code and goes
		// straight to its summary.
		cameraShows("RCH1000AAAA", BarcodeFormat.QR_CODE);
		openRecharge(home);
		pick(home, R.id.list_menu, R.id.menu_recharge_with_qr);
		scan(home);
		waitForScreen(home, UserRechargeSummaryFragment.class);
		assertEquals("10.00 EUR", text(screen(home).getView(), R.id.text_recharge));
	}
}
