/*
 * Shows the plate number to park with and moves the user on from it. onCreateView fills the plate
 * field in one of two ways: from a plate passed in the arguments, or, when no arguments were set,
 * from the saved plates and a configured choice rule. Tapping the plate opens the saved-plate
 * picker. Confirm checks that pay-by-plate is enabled and that the field is not empty, then packs
 * the plate into the arguments of a zone fragment. Every screen change goes through the host
 * activity cast to FragmentsSwitcher, so the host must implement it.
 */
package com.welreria.library.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.R;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.model.UserInfo;
import com.welreria.library.model.UserModel;

import java.util.List;

public class UserParkPlateFrament extends Fragment implements View.OnClickListener {

    /**
     * Key shared by fillArgs and onCreateView; a bundle built by fillArgs makes this screen show
     * that plate instead of a saved one.
     */
    private static final String EXTRA_PLATE_NUM = "plate_number";

    private TextView plateNumberView;
    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_user_park_plate, null);
        aq = new AQuery(view);
        plateNumberView = aq.id(R.id.tv_plate_number).getTextView();

        // The plate text view is itself clickable, and onClick sends that tap to openSavedPlates.
        aq.id(plateNumberView).clicked(this);
        aq.id(R.id.tv_link_add_plate).clicked(this);
        aq.id(R.id.btn_back).clicked(this);
        aq.id(R.id.btn_confirm).clicked(this);

        // Any non-null arguments win, even without the plate key; getString then returns null and
        // the field shows no text.
        Bundle args = getArguments();
        if (args == null){
            List<String> plateNumbers = PlateNumbersManager.getInstance(getActivity()).getSavedPlateNumbers();

            // Two or more saved plates go through the configured rule. A single saved plate is
            // shown upper-cased, so a saved "ab12cd" shows as "AB12CD". A null or empty list
            // leaves the field empty.
            if (plateNumbers != null && plateNumbers.size() > 1) {
                // Plates taken from the user preferences are shown exactly as stored, with no
                // upper-casing.
                UserInfo.UserData.UserPreferences preferences = UserModel.single().getUserInfo().getUserData().userPreferences;

                // 1: most used plate, 2: last used plate, otherwise the last saved plate
                switch(AppConfigurationManager.getInstance().getConfiguration().getST_USER_PARK_PlateListCriteria()) {
                    case AppConfigurationManager.AppConfiguration.MOST:
                        plateNumberView.setText(preferences.mostUsedPlate);
                        break;
                    case AppConfigurationManager.AppConfiguration.LAST:
                        plateNumberView.setText(preferences.lastUsedPlate);
                        break;
                    default:
                        plateNumberView.setText(PlateNumbersManager.getInstance(getActivity()).getSavedLastNumber());
                        break;
                }
            } else if (plateNumbers != null && !plateNumbers.isEmpty()) {
                plateNumberView.setText(plateNumbers.get(0).toUpperCase());
            }
        } else {
            plateNumberView.setText(args.getString(EXTRA_PLATE_NUM));
        }
        return view;
    }

    /**
     * Builds the argument bundle for this fragment; the caller passes it to setArguments before
     * the view is created.
     */
    public static Bundle fillArgs(String plateNumber) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PLATE_NUM, plateNumber );
        return args;
    }

    /**
     * A null or empty saved list only shows a toast. Otherwise the picker opens through its
     * no-argument constructor, so it runs in parking mode rather than unparking mode.
     */
    private void openSavedPlates() {
        if (PlateNumbersManager.getInstance(getActivity()).getSavedPlateNumbers() == null
                || PlateNumbersManager.getInstance(getActivity()).getSavedPlateNumbers().isEmpty()) {
            Toast.makeText(getActivity(), R.string.upps_no_saved_plates, Toast.LENGTH_LONG).show();
        } else {
            UserParkSelectPlateFragment nextFragment = new UserParkSelectPlateFragment();
            ((FragmentsSwitcher)getActivity()).switchFragment(nextFragment);

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_link_add_plate) {
            ((FragmentsSwitcher)getActivity()).switchFragment(new UserParkInsplateFragment());
        } else if (id == R.id.btn_back) {
            ((FragmentsSwitcher)getActivity()).switchFragment(new UserLoggedFragment());
        } else if (id == R.id.btn_confirm) {

            if (AppConfigurationManager.getInstance().getConfiguration().isPayByPlateEnabled()) {
                // This empty check runs only when pay-by-plate is enabled; when it is disabled,
                // any plate gets the cs_pay_by_plate toast instead.
                if (TextUtils.isEmpty(plateNumberView.getText())){
                    Toast.makeText(getActivity(), R.string.upps_error_number, Toast.LENGTH_LONG).show();
                } else {
                    UserParkZoneFragment fragment = new UserParkZoneFragment(getActivity());
                    fragment.setArguments(UserParkZoneFragment.packInfoToBundle(plateNumberView.getText().toString()));

                    // The switch happens only when displayMenu returns true; otherwise the user
                    // stays on this screen.
                    if (fragment.displayMenu()) {
                        ((FragmentsSwitcher)getActivity()).switchFragment(fragment);
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.cs_pay_by_plate, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_plate_number) {
            openSavedPlates();
        }
    }
}
