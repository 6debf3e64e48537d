/*
 * First step of the additional user information form: name, last name, license, driver and user
 * name, prefilled from the saved account and checked when Continue is pressed. The account is
 * fetched once in onCreateView, and checkUserData fills and saves that same object. Empty fields
 * get inline errors, which the shared text watcher clears once that field holds text again. Only
 * when all five are filled is the account saved and the second step shown.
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

public class FullAdditionalUserInformation1Fragment extends Fragment {

	private AQuery aq;
	
	private UserAccount userAccount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_additional_user_information1, null);
		aq = new AQuery(view);
		// Shared with checkUserData, which writes the edited values back into this same object
		// before saving it.
		userAccount = UserAccountSaver.getInstance().getUserAccount();
		// Touching the background hides the soft keyboard and clears focus; returning true
		// consumes the touch.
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
		// Each field is prefilled, set in the GENEVA font and given the same watcher, which must
		// then work out which field changed.
		aq.id(R.id.et_name).text(userAccount.firstName).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_last_name).text(userAccount.lastName).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_license).text(userAccount.license).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_driver).text(userAccount.driver).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_user_name).text(userAccount.userName).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
		return view;
	}
	
	private OnClickListener bottomButtonsListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId(); 
			if (id == R.id.btn_back) {
				((FragmentsSwitcher)getActivity()).back();
			} else if (id == R.id.btn_continue) {
				// Moving on happens only through checkUserData, which stops if any field is empty.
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
			// The watcher is shared, so it finds the changed field by comparing the changed text's
			// hash with each field's current text hash, in order; the first match wins, and that
			// field's error is cleared only if it now holds text.
			int textCode = text.hashCode();
			if (aq.id(R.id.et_name).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_name).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_last_name).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_last_name).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_license).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_license).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_driver).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_driver).getEditText().setError(null);
				}
			} else if (aq.id(R.id.et_user_name).getText().hashCode() == textCode) {
				if (!TextUtils.isEmpty(text.toString())) {
					aq.id(R.id.et_user_name).getEditText().setError(null);
				}
			}
		}
	};
	
	private void checkUserData() {
		String name = aq.id(R.id.et_name).getText().toString();
		String lastName = aq.id(R.id.et_last_name).getText().toString();
		String license = aq.id(R.id.et_license).getText().toString();
		String driver = aq.id(R.id.et_driver).getText().toString();
		String userName = aq.id(R.id.et_user_name).getText().toString();
		
		// every empty field gets its own error before the data is rejected
		boolean correctData = true;
		if(TextUtils.isEmpty(name)) { reportError(R.id.et_name, R.string.aui1_name_error); correctData = false; } 
		if(TextUtils.isEmpty(lastName)) { reportError(R.id.et_last_name, R.string.aui1_last_name_error); correctData = false; }
		if(TextUtils.isEmpty(license)) { reportError(R.id.et_license, R.string.aui1_license_error); correctData = false; }
		if(TextUtils.isEmpty(driver)) { reportError(R.id.et_driver, R.string.aui1_driver_error); correctData = false; }
		if(TextUtils.isEmpty(userName)) { reportError(R.id.et_user_name, R.string.aui1_user_name_error); correctData = false; }
		
		// Fields are copied into the account only when all five passed, then saved before the
		// second step replaces this screen.
		if (correctData) {
			userAccount.firstName = name;
			userAccount.lastName = lastName;
			userAccount.license = license;
			userAccount.driver = driver;
			userAccount.userName = userName;
			UserAccountSaver.getInstance().saveUserAccount(userAccount);
			((FragmentsSwitcher)getActivity()).switchFragment(new FullAdditionalUserInformation2Fragment());
		}
	}
	
	/**
	 * Sets the field's error message from a string resource; the watcher removes it once the field
	 * gets text.
	 */
	private void reportError(int viewId, int messageId) {
		aq.id(viewId).getEditText().setError(getActivity().getResources().getString(messageId));
	}
}
