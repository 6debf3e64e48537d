/*
 * Shows an information screen with a title and two messages, given as string resource ids and read
 * back from the "texts" arguments when the view is created. When the title is urnf_title, the
 * divider and login button are hidden; otherwise login opens UserLoginFragment, and back always
 * opens UserMenuFragment.
 */
package com.welreria.library.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.welreria.library.R;

public class UserRegisterInfoFragment extends Fragment {
	private int title;
	private int message1;
	private int message2;
	private AQuery aq;

	public UserRegisterInfoFragment() {
	}
	/**
	 * The ids are kept in the arguments too, so the fragment that the system rebuilds with the
	 * no-argument constructor shows the same texts.
	 */
	public UserRegisterInfoFragment(int title, int message1, int message2) {
		this.title = title;
		this.message1 = message1;
		this.message2 = message2;
		Bundle args = new Bundle();
		args.putIntArray("texts", new int[] {title, message1, message2});
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_user_register_info, null);
		aq = new AQuery(fragmentView);			
		// Arguments take precedence over the fields. Without arguments the fields keep the 0 they
		// have after the no-argument constructor.
		if (getArguments() != null) {
			int[] texts = getArguments().getIntArray("texts");
			title = texts[0];
			message1 = texts[1];
			message2 = texts[2];
		}
		aq.id(R.id.tittle).text(title);
		aq.id(R.id.message1).text(message1);
		aq.id(R.id.message2).text(message2);
		
		// The title resource id alone decides whether the login button is offered.
		if (title == R.string.urnf_title) {
			aq.id(R.id.divider).gone();
			aq.id(R.id.btn_login).gone();
		} else {
			aq.id(R.id.btn_login).clicked(bottomButtonsListener);
		}
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);			
		
		return fragmentView;
	}
	/**
	 * One listener serves both buttons and tells them apart by view id.
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				((FragmentsSwitcher)getActivity()).switchFragment(new UserMenuFragment(getActivity()));
			} else if (id == R.id.btn_login) {
				((FragmentsSwitcher)getActivity()).switchFragment(new UserLoginFragment());
			}
		}
	};
}
