/*
 * Shows the summary of ending a parking session for the plate passed in the arguments, then hands
 * its figures to the receipt screen on confirm. On creation it records the balance, reads the
 * plate and queries the unparking operation. A local operation record is written when a response
 * arrives, before the screen is filled or the user is sent back or to the logged-in menu. The host
 * activity must implement FragmentsSwitcher, since every navigation casts getActivity() to it.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryUnParkingOperationResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.db.OpenDatabaseHelper;
import com.welreria.library.db.Operation;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;

import java.sql.SQLException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Pantalla de descarga – Leave parking.
 * 
 */
public class LeaveParkingFragment extends Fragment {
    public static final String TAG = "LeaveParkingFragment";

    private AQuery aq;
    private View fragmentView;
    private String plate = "";
    
    /**
     * Stays -1 until an OK response sets the amount to charge.
     */
    private int amount = -1;
    /**
     * Balance taken when the view is created, before the unparking, and passed to the receipt.
     */
    private int previousBalance = -1;
    
    /**
     * Always 0, 1 or 2 after a response; 2 is also the default before any response arrives.
     */
    private int _parkingexpired = 2;
    /**
     * Raw end date string from the response, passed unformatted to the receipt.
     */
    private String _endDateTime = "";
    
    private IntegraApiClient client;
    private static final String PARAM_PLATE_NUMBER = "plateNumberparam";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fr_user_leave, null);
        aq = new AQuery(fragmentView);
        client = new IntegraApiClient(aq.getContext());
        previousBalance = UserModel.single().getUserInfo().getBalance();

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);
        
        // The plate stays "" when there are no arguments; Bundle.getString returns null if the key
        // is absent.
        parseInfoFromBundle(getArguments());
        doRequest(plate);
        
        return fragmentView;
    }

    /**
     * Writes the formatted amount, tariff time, start and end times and dates into their text
     * views, then makes the fragment's root view visible.
     */
    private void fillLayout(String amount, String time, String initialTime, String initialDate, String endTime, String endDate, int parkingExp) {
        aq.id(R.id.amount).getTextView().setText(amount);
        aq.id(R.id.time).getTextView().setText(time);
        aq.id(R.id.initial_time).getTextView().setText(initialTime);
        aq.id(R.id.initial_date).getTextView().setText(initialDate);
        aq.id(R.id.end_time).getTextView().setText(endTime);
        aq.id(R.id.end_date).getTextView().setText(endDate);
        fragmentView.setVisibility(View.VISIBLE);
    }
    
    private void doRequest(final String plate) {
        String message = getString(R.string.pt_summary_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        client.queryUnParkingOperation(plate, new IntegraApiClient.ApiCallback<QueryUnParkingOperationResponse>() {

            @Override
            public void callback(QueryUnParkingOperationResponse response) {
                aq.dismiss(pd);
                // An unparking record is saved for every server response, whatever its result
                // code. A transport error() saves nothing.
                saveOperation();
                if (response.result == ResultCode.OK) {
                    // The server pattern is 24-hour hours, minutes and seconds, then day, month
                    // and two-digit year.
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("HHmmssddMMyy");
                    DateTime initialDateTime = DateTime.parse(response.initialDate, fmt);

                    _endDateTime = response.endDate;

                    DateTime endDateTime = DateTime.parse(response.endDate, fmt);
                    amount = response.quantity;

                    _parkingexpired = response.parkingexpired;

                    Log.d(TAG, "1. Parking expired: " + Integer.toString(_parkingexpired));

                    // Any value other than 0 or 1 is folded into 2; for example 5 becomes 2.
                    if(_parkingexpired != 0 && _parkingexpired != 1) {
                        _parkingexpired = 2;
                    }

                    Log.d(TAG, "2. Parking expired: " + Integer.toString(_parkingexpired));

                    // Times are shown on a 12-hour clock with an AM/PM marker, and dates as
                    // day/month/four-digit year.
                    fillLayout(UiUtils.formatMoney(response.quantity), UiUtils.formatMinutes(response.tariffTime),
                            DateTimeFormat.forPattern("hh:mm a").print(initialDateTime),
                            DateTimeFormat.forPattern("dd/MM/yyyy").print(initialDateTime),
                            DateTimeFormat.forPattern("hh:mm a").print(endDateTime),
                            DateTimeFormat.forPattern("dd/MM/yyyy").print(endDateTime), _parkingexpired);

                } else if (response.result == ResultCode.ERROR_PLATE_NO_RIGHTS_UNPARKING) {
                    // Without rights to unpark this plate, the user goes back to the previous
                    // screen; any other error code leads to the logged-in menu.
                    reportError(R.string.error_plate_no_rights_unparking);
                    ((FragmentsSwitcher) getActivity()).back();
                } else {
                    Toast.makeText(getActivity(), UiUtils.getErrorMessageId(response.result), Toast.LENGTH_LONG).show();
                    ((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
                }

            }

            public void error() {
                // Server failure shows a toast and goes back.
                reportError(R.string.error_server);
                aq.dismiss(pd);
                ((FragmentsSwitcher) getActivity()).back();
            }

        });
    }

    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_confirm) {
                Fragment f = new LeaveParkingReceiptFragment();
                // The receipt gets the plate, the charged amount, the earlier balance, the raw end
                // date and the normalised expiry flag.
                f.setArguments(LeaveParkingReceiptFragment.fillArgs(plate, amount, previousBalance, _endDateTime, _parkingexpired));
                ((FragmentsSwitcher) getActivity()).switchFragment(f);
            }
        }
    };
    
    private void reportError(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }

    // To save to the BD.
    private void saveOperation() {
        // A database failure is only logged, so the screen carries on without the local record.
        try {
            Operation operation = new Operation(Operation.TYPE_UNPARKING);
            OpenDatabaseHelper.getHelper(getActivity()).getOperationDAO().create(operation);
        } catch (SQLException e) {
            Log.d(TAG, android.util.Log.getStackTraceString(e));
        }
    }
    
    /**
     * Builds the arguments that parseInfoFromBundle reads, under the same key.
     */
    public static Bundle packInfoToBundle(String plateNumber) {
        Bundle b = new Bundle();
        b.putString(PARAM_PLATE_NUMBER, plateNumber);
        return b;
    }
    
    public void parseInfoFromBundle(Bundle bundle) {
        if (bundle != null) {
            plate = bundle.getString(PARAM_PLATE_NUMBER);
        }
    }
}
