/*
 * Displays a parking receipt received through the fragment arguments. fillArgs gathers the eight
 * receipt strings into a ParkingReceipt and serializes it with Gson into one JSON string under
 * EXTRA_JSON_PARKING_RECEIPT. onCreateView parses that string back and writes each field into its
 * text view, passing the three dates through UiUtils.formatTimeDate. The exit and menu buttons
 * share one listener: exit finishes the host activity, and menu switches to UserLoggedFragment.
 */
package com.welreria.library.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.welreria.library.R;
import com.welreria.library.UiUtils;

public class UserParkReceiptFragment extends Fragment {

    public static final String EXTRA_JSON_PARKING_RECEIPT = "parkingReceipt";
    /**
     * Joined after the zone only when a sector exists; zone "A" with sector "3" gives "Zone: A -
     * Sector: 3".
     */
    public static final String SECTOR = " - Sector: ";
    public static final String ZONE = "Zone: ";

    public UserParkReceiptFragment() {
    }

    private AQuery aq;

    public static Bundle fillArgs(String plateNumber, String finishDateTime, String zoneDescription,
                                  String sectorDescription, String tariffDescription, String beginDate, String endDate,
                                  String amount) {
        Bundle bundle = new Bundle();
        ParkingReceipt pr = new ParkingReceipt(plateNumber, finishDateTime, zoneDescription, sectorDescription,
                tariffDescription, beginDate, endDate, amount);
        // Storing the receipt as one JSON string keeps all eight values in a single bundle entry;
        // onCreateView reverses this with the same ParkingReceipt class.
        bundle.putString(EXTRA_JSON_PARKING_RECEIPT, new Gson().toJson(pr));

        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_user_park_receipt, null);
        aq = new AQuery(view);

        // The bundle is used without a null check, so arguments such as those from fillArgs must
        // be set before the view is created.
        Bundle bundle = getArguments();
        String parkingReceiptJson = bundle.getString(EXTRA_JSON_PARKING_RECEIPT);
        // With a missing or empty JSON string, no receipt field is written and the text views keep
        // their layout contents; the buttons are still wired below.
        if (!TextUtils.isEmpty(parkingReceiptJson)) {
            ParkingReceipt pr = new Gson().fromJson(parkingReceiptJson, ParkingReceipt.class);

            aq.id(R.id.plateNumber).getTextView().setText(pr.plateNumber);
            aq.id(R.id.finishDateTime).getTextView().setText(UiUtils.formatTimeDate(pr.finishDateTime));

            StringBuilder zoneSectorDescription = new StringBuilder();
            zoneSectorDescription.append(ZONE).append(pr.zoneDescription);

            // Without a sector the line stops after the zone, for example "Zone: A".
            if (!TextUtils.isEmpty(pr.sectorDescription)) {
                zoneSectorDescription.append(SECTOR).append(pr.sectorDescription);
            }

            aq.id(R.id.zoneSector).getTextView().setText(zoneSectorDescription.toString());
            aq.id(R.id.tariff).getTextView().setText(pr.tariffDescription);
            aq.id(R.id.beginDate).getTextView().setText(UiUtils.formatTimeDate(pr.beginDate));
            aq.id(R.id.endDate).getTextView().setText(UiUtils.formatTimeDate(pr.endDate));
            // The amount is shown as given, with no formatting applied.
            aq.id(R.id.amount).getTextView().setText(pr.amount);
        }

        // The selected state is set on these two views whether or not a receipt was parsed.
        aq.id(R.id.zoneSector).getTextView().setSelected(true);
        aq.id(R.id.tariff).getTextView().setSelected(true);

        aq.id(R.id.btn_exit).clicked(bottomButtonsListener);
        aq.id(R.id.btn_menu).clicked(bottomButtonsListener);

        return view;
    }

    /**
     * Gson maps these public field names to JSON keys, so fillArgs and onCreateView stay
     * compatible only as long as both use this class.
     */
    private static class ParkingReceipt {
        public String plateNumber;
        public String finishDateTime;
        public String zoneDescription;
        public String sectorDescription;
        public String tariffDescription;
        public String beginDate;
        public String endDate;
        public String amount;

        public ParkingReceipt(String plateNumber, String finishDateTime, String zoneDescription,
                              String sectorDescription, String tariffDescription, String beginDate, String endDate,
                              String amount) {
            this.plateNumber = plateNumber;
            this.finishDateTime = finishDateTime;
            this.zoneDescription = zoneDescription;
            this.sectorDescription = sectorDescription;
            this.tariffDescription = tariffDescription;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.amount = amount;
        }
    }
    /**
     * Created as a field initializer, so it already exists when onCreateView attaches it to both
     * buttons.
     */
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_exit) {
                // Exit closes the whole host activity, not just this fragment.
                getActivity().finish();
            } else if (id == R.id.btn_menu) {
                ((FragmentsSwitcher)getActivity()).switchFragment(new UserLoggedFragment());
            }
        }
    };

}
