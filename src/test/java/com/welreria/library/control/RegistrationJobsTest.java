/*
 * Registers a new account through the quick sign-up form, a prepayment by card and the card step.
 * registerUpToTheCard fills the form, picks prepayment by credit card and accepts the first
 * amount; the card gateway's prepared answer then decides the outcome. A paid answer creates the
 * account and lets it log in with a 10.00 balance; with no answer the card step reports a failure
 * and the login is refused. A further test checks the errors placed on the form's fields.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ekashu.CardGateway;
import com.welreria.library.AppTestCase;
import com.welreria.library.R;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RegistrationJobsTest extends AppTestCase {

	@After
	public void gatewayUnpaidAgain() {
		CardGateway.setPaidCharge(null);
	}

	static View openNewUser(HomeActivity home) {
		ListView menu = (ListView) home.findViewById(R.id.list_menu);
		// Row 1 of the start menu is clicked with no row view, passing only its position and id.
		menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
		waitForScreen(home, QuickBasicUserInformationFragment.class);
		return screen(home).getView();
	}

	/** Contact data, prepayment by card, the first 10.00 amount: up to the card step. */
	static void registerUpToTheCard(HomeActivity home) {
		View form = openNewUser(home);
		type(form, R.id.et_mobile_phone, "600555666");
		type(form, R.id.et_email, "carol@example.com");
		type(form, R.id.et_confirm_email, "carol@example.com");
		type(form, R.id.et_password, "secret3");
		type(form, R.id.et_confirm_password, "secret3");
		type(form, R.id.et_license_plate, "1111CCC");
		click(home, R.id.btn_continue);
		waitForScreen(home, QuickFullSubscriptionPaymentMethodFragment.class);
		click(home, R.id.radio_prepayment);
		click(home, R.id.radio_credit_card);
		click(home, R.id.btn_continue);
		waitForScreen(home, BuyCreditFragment.class);
		click(home, R.id.btn_continue);
	}

	@Test
	public void newUserIsCreatedAndLogsInWithTheEmail() {
		Map<String, String> paid = new HashMap<String, String>();
		paid.put("ekashu_transaction_id", "T-1");
		paid.put("ekashu_masked_card_number", "************4444");
		paid.put("ekashu_auth_result", "success");
		// The gateway answer carries a transaction id, a masked card and a success result, which
		// leads to the created-account screen.
		CardGateway.setPaidCharge(paid);
		HomeActivity home = startHome();
		registerUpToTheCard(home);
		waitForScreen(home, AccountCreatedFragment.class);
		assertEquals("carol@example.com", text(screen(home).getView(), R.id.user_name));

		click(home, R.id.btn_login);
		waitForScreen(home, UserLoginFragment.class);
		View login = screen(home).getView();
		// The login screen is filled in with the e-mail and password just registered, so a single
		// click logs in.
		assertEquals("carol@example.com", text(login, R.id.edit_user_name));
		assertEquals("secret3", text(login, R.id.edit_password));
		click(home, R.id.btn_login);
		waitForScreen(home, UserLoggedFragment.class);
		assertEquals("10.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void unpaidCardChargeMakesNoAccount() {
		HomeActivity home = startHome();
		registerUpToTheCard(home);
		waitFor(() -> "The payment failed.".equals(lastToast()));
		// After the failed charge the card step stays on screen, and the account is not created:
		// the same credentials are refused.
		assertEquals(CardCallFragment.class, screen(home).getClass());

		LoginJobsTest.logIn("carol@example.com", "secret3");
		waitFor(() -> "Wrong user name or password.".equals(lastToast()));
	}

	@Test
	public void fieldErrorsAreMarked() {
		HomeActivity home = startHome();
		View form = openNewUser(home);
		// The province picker offers two entries.
		assertEquals(2, ((android.widget.Spinner) form.findViewById(R.id.s_province)).getAdapter().getCount());
		type(form, R.id.et_email, "a@example.com");
		type(form, R.id.et_confirm_email, "b@example.com");
		type(form, R.id.et_password, "abc");
		type(form, R.id.et_confirm_password, "abc");
		click(home, R.id.btn_continue);

		// Each missing or invalid field gets its own error; the mismatch of e-mails is marked on
		// the confirm field, so the first e-mail field has none.
		assertEquals("Enter your mobile phone.", error(form, R.id.et_mobile_phone));
		assertEquals("The e-mails do not match.", error(form, R.id.et_confirm_email));
		// "abc" has 3 characters, one short of the 4 required.
		assertEquals("The password needs at least 4 characters.", error(form, R.id.et_confirm_password));
		assertEquals("Enter a licence plate.", error(form, R.id.et_license_plate));
		assertEquals(null, error(form, R.id.et_email));
	}

	private static String error(View form, int id) {
		CharSequence error = ((EditText) form.findViewById(id)).getError();
		// Returns null when the field carries no error, so a clean field can be asserted as null.
		return error == null ? null : error.toString();
	}
}
