/*
 * Second step of the form: street, number, country, state, city and postal code, prefilled from
 * the saved account and validated on Continue. The account fetched in onCreateView is the object
 * checkUserData fills and saves. Country is edited as text but stored as an Integer, so it is
 * shown with String.valueOf and parsed back with Integer.valueOf. Errors are set for each empty or
 * invalid field and cleared by the shared text watcher when that field gets text; on success the
 * payment method screen follows.
 */
package com.welreria.library.control;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.welreria.library.FontManager;
import com.welreria.library.R;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

public class FullAdditionalUserInformation2Fragment extends Fragment {

	private AQuery aq;
	
	private UserAccount userAccount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_additional_user_information2, null);
		aq = new AQuery(view);
		// Shared with checkUserData, which copies the edited address into this same object and
		// saves it.
		userAccount = UserAccountSaver.getInstance().getUserAccount();
		// Touching the background hides the keyboard and clears focus; returning true consumes the
		// event.
		aq.id(R.id.full_layout).getView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				v.clearFocus();
				return true;
			}
		});
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);
		aq.id(R.id.btn_continue).clicked(bottomButtonsListener);
		// Street and number are prefilled as stored; every field gets the same watcher and font.
		aq.id(R.id.et_street).text(userAccount.street).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_number).text(userAccount.number).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		// The country is shown as the text of its integer value, so a null userAccount.country throws here.
		aq.id(R.id.et_country).text(String.valueOf(userAccount.country.intValue())).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_state).text(userAccount.state).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_city).text(userAccount.city).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_postal_code).text(userAccount.postalCode).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		return view;
	}
	
	private OnClickListener bottomButtonsListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId(); 
			if (id == R.id.btn_back) {
				((FragmentsSwitcher)getActivity()).back();
			} else if (id == R.id.btn_continue) {
				// Moving on happens only through checkUserData, which stops at any empty or
				// invalid field.
				checkUserData();
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable text) {
			// Finds the changed field by matching the changed text's hash against each field's
			// current text, in order, first match wins; an error is cleared once that field is
			// non-empty. A country such as 12a also loses its error here, since only emptiness is
			// checked; checkUserData flags it again on Continue.
			int textCode = text.hashCode();
			if (aq.id(R.id.et_street).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_street).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_number).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_number).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_country).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_country).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_state).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_state).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_city).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_city).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_postal_code).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_postal_code).getEditText().setError(null);
				}
			}
		}
	};
	
	private void checkUserData() {
		String street = aq.id(R.id.et_street).getText().toString();
		String number = aq.id(R.id.et_number).getText().toString();
		String country = aq.id(R.id.et_country).getText().toString();
		String state = aq.id(R.id.et_state).getText().toString();
		String city = aq.id(R.id.et_city).getText().toString();
		String postalCode = aq.id(R.id.et_postal_code).getText().toString();
		
		// every empty field gets its own error before the data is rejected
		boolean correctData = true;
		if(TextUtils.isEmpty(street)) { reportError(R.id.et_street, R.string.aui2_street_error); correctData = false; } 
		if(TextUtils.isEmpty(number)) { reportError(R.id.et_number, R.string.aui2_number_error); correctData = false; }
		// isDigitsOnly returns true for an empty string, hence the separate empty check; 34 passes
		// and 3a fails. A digit string past the int range, such as eleven nines, passes here but
		// makes Integer.valueOf throw NumberFormatException below.
		if(TextUtils.isEmpty(country) || !TextUtils.isDigitsOnly(country)) { reportError(R.id.et_country, R.string.aui2_country_error); correctData = false; }
		if(TextUtils.isEmpty(state)) { reportError(R.id.et_state, R.string.aui2_state_error); correctData = false; }
		if(TextUtils.isEmpty(city)) { reportError(R.id.et_city, R.string.aui2_city_error); correctData = false; }
		if(TextUtils.isEmpty(postalCode)) { reportError(R.id.et_postal_code, R.string.aui2_postal_code_error); correctData = false; }
		
		// The address, with the country's number, is saved before moving to the payment method
		// screen.
		if (correctData) {
			userAccount.street = street;
			userAccount.number = number;
			// Parsed from the checked digits, so 034 is stored as 34 and shown as 34 the next time
			// this screen opens.
			userAccount.country = Integer.valueOf(country);
			userAccount.state = state;
			userAccount.city = city;
			userAccount.postalCode = postalCode;
			UserAccountSaver.getInstance().saveUserAccount(userAccount);
			((FragmentsSwitcher)getActivity()).switchFragment(new QuickFullSubscriptionPaymentMethodFragment());
		}
	}
	
	/**
	 * Shows the message from the string resource as the field's error; the watcher clears it once
	 * the field gets text.
	 */
	private void reportError(int viewId, int messageId) {
		aq.id(viewId).getEditText().setError(getActivity().getResources().getString(messageId));
	}
}
