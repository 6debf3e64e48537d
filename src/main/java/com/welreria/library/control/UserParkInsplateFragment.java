/*
 * Lets the user type a plate number: the field gets focus and the keyboard is shown on creation.
 * Confirm upper-cases the text and stores it through PlateNumbersManager. A toast tells whether
 * the plate was new or already stored, and then the screen goes back. Back hides the keyboard and
 * returns. Both navigations cast the host activity to FragmentsSwitcher.
 */
package com.welreria.library.control;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.api.util.PlateNumbersManager;

public class UserParkInsplateFragment extends Fragment implements View.OnClickListener {
	
	private AQuery aq;
	private EditText plateNumber;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_user_park_insplate, null);
		aq = new AQuery(fragmentView);
		plateNumber = aq.id(R.id.edit_number).getEditText();
		aq.id(R.id.btn_back).clicked(this);
		aq.id(R.id.btn_confirm).clicked(this);
		plateNumber.requestFocus();
		showKeyboard();
		
		// Touching the background hides the keyboard and clears focus. Returning true consumes the
		// touch.
		fragmentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				v.clearFocus();
				return true;
			}
		});
		return fragmentView;
	}
	
	/**
	 * toggleSoftInput flips the keyboard's current state, so a call made while the keyboard is
	 * visible hides it.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}
	
	/**
	 * Goes back only when the tag is non-empty; the tag's value is not used beyond that check.
	 */
	private void plateSelected(String tag) {
		if (!TextUtils.isEmpty(tag)){
			((FragmentsSwitcher)getActivity()).back();
		}
	}

	@Override
	public void onClick(View v) {
		// Runs on every click before the branch. The back branch then hides the keyboard
		// explicitly by window token.
		showKeyboard();
		int id = v.getId();
		
		if (id == R.id.btn_back) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(plateNumber.getWindowToken(), 0);
			((FragmentsSwitcher)getActivity()).back();
			} 
		else if (id == R.id.btn_confirm){
			// Empty input is ignored: no toast and no navigation.
			if(plateNumber.getText().length()!= 0){
				// The plate is stored upper-cased, so "ab12" is saved as "AB12". A true result
				// shows the "saved" toast and false shows the "exists" toast; either way the
				// screen then goes back.
				if (PlateNumbersManager.getInstance(getActivity()).savePlateNumber(plateNumber.getText().toString().toUpperCase()))
					Toast.makeText(getActivity(), R.string.upps_plate_number_saved,Toast.LENGTH_LONG).show();
				else 
					Toast.makeText(getActivity(), R.string.upps_plate_number_exists,Toast.LENGTH_LONG).show();
				plateSelected(plateNumber.getText().toString().toUpperCase());
			}
		}
	}
}
