/*
 * Lets the user type a parking space code and opens the tariff screen with that code as the zone
 * code, along with the plate number from the arguments. A code that is zero or not numeric shows a
 * toast instead. The keyboard is toggled when the view is created and on every button click, and
 * touching the background hides it.
 */
package com.welreria.library.control;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.R;

/**
 * Fragment "Enter the code"
 *
 */
public class UserParkZoneSpaceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds the same string as UserParkZoneFragment's plate key.
	 */
	public static final String PARAM_PLATE_NUMBER = "plateNumberparam";

	private AQuery aq;
	private EditText spaceNumber;
	private String selectedPlateNumber;
    private String requiredFormat;

	public static Bundle packInfoToBundle(String plNumber) {
		Bundle args = new Bundle();
		args.putString(PARAM_PLATE_NUMBER, plNumber);
		return args;
	}

	public void parseInfoFromBundle(Bundle args) {
		if (args != null) {
			selectedPlateNumber = args.getString(PARAM_PLATE_NUMBER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fr_user_park_zone_space, null);

		AppConfigurationManager.AppConfiguration config = AppConfigurationManager.getInstance().getConfiguration();
		if (config.isSpaceFormatEnabled()) {
			this.requiredFormat = config.getRequiredFormat();
		}

		aq = new AQuery(view);
		spaceNumber = aq.id(R.id.edit_number).getEditText();

		aq.id(R.id.btn_back).clicked(this);
		aq.id(R.id.btn_confirm).clicked(this);

		// The input gets focus before the keyboard is toggled, so typing goes into it.
		spaceNumber.requestFocus();

		parseInfoFromBundle(getArguments());

		showKeyboard();

		// dissmiss keyboard and remove focus for the widgets
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch on the background hides the keyboard and clears focus. Returning true
				// consumes the event.
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				v.clearFocus();

				return true;
			}
		});

		return view;
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the keyboard's current state, so the call in onClick can hide
		// it as well as show it.
		imm.toggleSoftInput(0, 0);
	}

	private int getCode() {
		// For example, "42" gives 42, while "", "abc" or a number beyond int range give 0. Zero
		// therefore marks bad input, and a typed "0" is rejected as well.
		Integer code = 0;
		try {
			code = Integer.valueOf(spaceNumber.getText().toString());
		} catch (NumberFormatException ex) {
		}
		return code;
	}

	private void showErrorCodeToast() {
		Toast.makeText(getActivity(), R.string.upzs_toast_wrong_code, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {

		showKeyboard();

		if (v.getId() == R.id.btn_back) {
            ((FragmentsSwitcher)getActivity()).back();
			
		} else if (v.getId() == R.id.btn_confirm) {
			int code = getCode();
			// The int code is widened to the long zone code that UserParkTariffselFragment
			// expects.
			if (code != 0) {
				UserParkTariffselFragment fr = new UserParkTariffselFragment();
				fr.setArguments(UserParkTariffselFragment.packInfoToBundle(code, selectedPlateNumber));
                ((FragmentsSwitcher)getActivity()).switchFragment(fr);
			} else {
                showErrorCodeToast();
			}
		} 
	}
}
