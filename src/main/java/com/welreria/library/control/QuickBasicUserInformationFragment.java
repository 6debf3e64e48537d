/*
 * Collects a new user's phone, email, password, licence plate and country, prefilled from the
 * saved UserAccount, and validates them when Continue is pressed. Valid data is written back to
 * the account and saved, then the flow either moves to a subscription and payment method screen or
 * asks the API for the amount and currency. The API answer decides the next screen: a zero
 * quantity leads to buying credit, any other quantity to the card call screen. The host activity
 * must implement FragmentsSwitcher, since back and every screen change go through it.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.FontManager;
import com.welreria.library.IntegraApp;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.GetUserAmountCurrencyResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.IntegraApiClient.ApiCallback;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.CountriesLoader;
import com.welreria.library.utils.CountriesLoader.Country;
import com.welreria.library.utils.Log;
import com.welreria.library.utils.UserAccountSaver;

public class QuickBasicUserInformationFragment extends Fragment {

	/**
	 * Passwords of 3 characters or fewer are rejected; 4 is accepted.
	 */
	public static final int MIN_PASSWORD_LENGTH = 4; 
	
	private AQuery aq;
	private UserAccount userAccount;
	/**
	 * Holds the spinner's current country, set by the selection listener and read by checkUserData
	 * for the account's country id.
	 */
	private Country selectedCountryItem;
	private Spinner provinceSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_basic_user_info, null);
		aq = new AQuery(view);
		
		// Confirm fields are filled with the same saved email and password, so an account that was
		// already saved passes the matching checks unchanged.
		userAccount = UserAccountSaver.getInstance().getUserAccount();
		
		// Touching the background hides the keyboard and clears focus; returning true consumes the
		// touch.
		aq.id(R.id.full_layout).getView().setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE); 
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);     
                v.clearFocus();
                return true;
            }
        });
		
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);
		aq.id(R.id.btn_continue).clicked(bottomButtonsListener);
		
		aq.id(R.id.et_mobile_phone).text(userAccount.cellNumber).typeface(FontManager.single().GENEVA)
				.getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_email).text(userAccount.email).typeface(FontManager.single().GENEVA)
				.getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_confirm_email).text(userAccount.email).typeface(FontManager.single().GENEVA)
				.getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_password).text(userAccount.password).typeface(FontManager.single().GENEVA)
				.getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_confirm_password).text(userAccount.password).typeface(FontManager.single().GENEVA)
				.getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_license_plate).text(userAccount.licensePlate).typeface(FontManager.single().GENEVA)
				.getEditText().addTextChangedListener(textWatcher);
		
		initProvinceSpinner();
		return view;
	}

	private void initProvinceSpinner() {
		ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(
				aq.getContext(), android.R.layout.simple_spinner_item,
				CountriesLoader.getCountries(getResources()));
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The spinner starts at CountriesLoader's default position; the listener then copies the
		// selected Country into selectedCountryItem.
		aq.id(R.id.s_province).adapter(dataAdapter).setSelection(CountriesLoader.getDefaultCountryPosition()).itemSelected(
				new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						selectedCountryItem = (Country) aq.id(R.id.s_province).getSelectedItem();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
	
	private OnClickListener bottomButtonsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				((FragmentsSwitcher) getActivity()).back();
			} else if (id == R.id.btn_continue) {
				checkUserData();
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// s is the Editable of whichever field changed; its hash code is compared against each
			// field's current text in order, and the first match decides which field's error is
			// cleared.
			final int sHash = s.hashCode();
			
			if (aq.id(R.id.et_mobile_phone).getText().hashCode() == sHash) {
				// Errors are only cleared once the field is non-empty; deleting text does not set
				// a new error, that happens on Continue.
				if (!TextUtils.isEmpty(s.toString())) {
					aq.id(R.id.et_mobile_phone).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_email).getText().hashCode() == sHash) {
				if (!TextUtils.isEmpty(s.toString())) {
					aq.id(R.id.et_email).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_password).getText().hashCode() == sHash) {
				if (!TextUtils.isEmpty(s.toString())) {
					aq.id(R.id.et_password).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_confirm_password).getText().hashCode() == sHash) {
				if (!TextUtils.isEmpty(s.toString())) {
					aq.id(R.id.et_confirm_password).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_license_plate).getText().hashCode() == sHash) {
				if (!TextUtils.isEmpty(s.toString())) {
					aq.id(R.id.et_license_plate).getEditText().setError(null);
				}
			}
		}
	};
	
	private void checkUserData() {
		String mobPhone = aq.id(R.id.et_mobile_phone).getText().toString();
		String email = aq.id(R.id.et_email).getText().toString();
		String confirmEmail = aq.id(R.id.et_confirm_email).getText().toString();
		String password = aq.id(R.id.et_password).getText().toString();
		String confirmPassword = aq.id(R.id.et_confirm_password).getText().toString();
		String licensePlate = aq.id(R.id.et_license_plate).getText().toString();
		Integer licenseState = null;
		
		// Checks are independent ifs, not else-ifs, so every failing field gets its error in one
		// pass, and a later check on the same field overwrites an earlier message.
		boolean correctData = true;
		
		if(TextUtils.isEmpty(mobPhone)) {
			reportError(R.id.et_mobile_phone, R.string.qs_mobile_phone_error);
			correctData = false;
		} if(!email.equals(confirmEmail)) {
			reportError(R.id.et_confirm_email, R.string.qs_email_error);
			correctData = false;
		} if(TextUtils.isEmpty(email)) {
			reportError(R.id.et_email, R.string.qs_email_error);
			correctData = false;
		} if(TextUtils.isEmpty(confirmEmail)) {
			reportError(R.id.et_confirm_email, R.string.qs_email_error);
			correctData = false; 
		} if(!password.equals(confirmPassword)) {
			reportError(R.id.et_confirm_password, R.string.qs_confirm_password_error);
			correctData = false;
		} if(TextUtils.isEmpty(password)) {
			reportError(R.id.et_password, R.string.qs_password_error);
			correctData = false;
		} if(TextUtils.isEmpty(confirmPassword)) {
			reportError(R.id.et_confirm_password, R.string.qs_confirm_password_error);
			correctData = false;
		} if(password.length() < MIN_PASSWORD_LENGTH) {
			reportError(R.id.et_confirm_password, R.string.qs_min_password_error);
			correctData = false;
		} if(TextUtils.isEmpty(licensePlate)) {
			reportError(R.id.et_license_plate, R.string.qs_license_plate_error);
			correctData = false;
		}
		
		if(correctData) {
			userAccount.cellNumber 	 = mobPhone;
			userAccount.email		 = email;
			userAccount.password 	 = password;
			userAccount.licensePlate = licensePlate;
			// licenseState is never read from the form, so the account is always saved with a null
			// state.
			userAccount.licenseState = licenseState;
			userAccount.country		 = selectedCountryItem.getId();
			userAccount.paymeth 	 = IntegraApp.getPaymentMethod();
			userAccount.subscriptionType = IntegraApp.getSubscriptionMethod();
			
			UserAccountSaver.getInstance().saveUserAccount(userAccount);
			
			// If either the subscription type or the payment method can be chosen, the user picks
			// them on the next screen; otherwise the app defaults saved above are used and the
			// amount is fetched now.
			if (IntegraApp.IsSubTypeSelEnabled()
					|| IntegraApp.IsPayMethSelEnabled()) {
				Fragment fragment = new QuickFullSubscriptionPaymentMethodFragment();
				((FragmentsSwitcher) getActivity()).switchFragment(fragment);
			} else {
				// No location is passed on this path, so the query relies on subscription type and
				// country.
				callGetUserAmountCurrency(userAccount.subscriptionType, 
						userAccount.country, null);
			}
		}
	}
	
	private void reportError(int inputId, int messageId) {
		aq.id(inputId).getEditText().setError(
				getActivity().getResources().getString(messageId));
	}

	private void callGetUserAmountCurrency(Integer subscriptionType,
			Integer country, Location location) {
		final String message = getString(R.string.pt_summary_query); 
		// Indeterminate and not cancelable, so the user waits until callback or error dismisses
		// it.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		IntegraApiClient client = new IntegraApiClient(aq.getContext());
		client.getUserAmountCurrency(subscriptionType, country, location, new ApiCallback<GetUserAmountCurrencyResponse>() {
			@Override
			public void callback(GetUserAmountCurrencyResponse response) {
				aq.dismiss(pd);

				if (response.result == ResultCode.OK) {
					//TODO Maybe better to check both values?
					Log.d("QuickBasicUSerInfo", "RefundMoney:"+Integer.toString(response.RefundMoney));
					// Quantity decides the next screen: 0 opens BuyCreditFragment with the
					// server's default recharge and auto-recharge values, while for example 5
					// opens CardCallFragment with 5 and the currency.
					boolean getFreeMoney = response.quantity != 0;

					userAccount.ccchargedquantity = response.quantity;
					userAccount.RefundMoney = response.RefundMoney;
					userAccount._currency = response.currency;
					// The three auto-recharge fields are reset to 0 before saving, so any earlier
					// values are discarded.
					userAccount._autamo = 0;
					userAccount._autbelow = 0;
					userAccount._autrecharge = 0;
					UserAccountSaver.getInstance().saveUserAccount(userAccount); 
					
					if (!getFreeMoney) {	
						((FragmentsSwitcher) getActivity())
								.switchFragment(new BuyCreditFragment(response.rechdefvalues.value,
										response.val_autamo.value,
										response.val_autbelow.value, response.currency));
					} else {
						((FragmentsSwitcher) getActivity())
								.switchFragment(new CardCallFragment(response.quantity, response.currency));
					}
				} else {
					// Non-OK results are mapped to a message id and shown as a toast; the user
					// stays on this screen.
					reportError(UiUtils.getErrorMessageId(response.result));
				}
			}

			@Override
			public void error() {
				// On a transport error the dialog is only dismissed; no message is shown and the
				// user stays on this screen.
				aq.dismiss(pd);
			}
		});
	}
	
	/**
	 * This overload shows a toast, while the two-argument one sets an inline error on a specific
	 * input.
	 */
	private void reportError(int messageId) {
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
	}
	
};
