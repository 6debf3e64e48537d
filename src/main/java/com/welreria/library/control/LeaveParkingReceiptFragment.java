/*
 * Shows the receipt after a parking session is ended early. onCreateView reads the plate, amount,
 * previous balance, new end date and expiry flag that fillArgs packed, then
 * detectCoordinatesAndDoRequest finds a location and hands it to doRequest, which confirms the
 * unparking with the server. On an OK result, the shared UserModel balance is updated and
 * fillLayout writes the amounts and a message chosen by the expiry flag. Any other result code
 * opens a dialog that leads back or to the menu. A server error shows a toast and switches to
 * UserLoggedFragment.
 */
package com.welreria.library.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmUnParkingOperationResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserModel;

public class LeaveParkingReceiptFragment extends Fragment {
	
	/**
	 * Argument keys shared by fillArgs and onCreateView; both sides must use these constants for
	 * the values to round-trip.
	 */
	public static final String EXTRA_PLATE = "plate";
	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_PREV_BALANCE = "previousAmount";
	public static final String EXTRA_NEW_ENDDATE = "newenddate"; 
	public static final String EXTRA_PARKING_EXPIRED= "1";

	private AQuery aq;
	private View fragmentView;
	private IntegraApiClient client;
	private String plate;
	private int amount;
	private int previousBalance;
	/**
	 * Expiry flag from the arguments; fillLayout treats 0 and 2 specially and any other value as
	 * the plain case.
	 */
	private int _parkingExpired;
	private String newendDate;
	
	
	/**
	 * Builds the Bundle a caller passes to setArguments; the amounts travel as ints and are only
	 * turned into text by UiUtils.formatMoney when the receipt is filled.
	 */
	public static Bundle fillArgs(String plate, int amount, int prevAmount, String newend, int parkingExpired) {

		Bundle b = new Bundle();
		b.putString(EXTRA_PLATE, plate);
		b.putInt(EXTRA_AMOUNT, amount);
		b.putInt(EXTRA_PREV_BALANCE, prevAmount);
		b.putString(EXTRA_NEW_ENDDATE, newend);
		b.putInt(EXTRA_PARKING_EXPIRED, parkingExpired);
		return b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragmentView = inflater.inflate(R.layout.fr_user_leave_receipt, null);
		aq = new AQuery(fragmentView);
		// The client is created before the arguments are read because
		// detectCoordinatesAndDoRequest leads straight into doRequest, which uses it.
		client = new IntegraApiClient(aq.getContext());

		Bundle args = getArguments();
		// Without arguments no request is made and the receipt fields stay empty, though the
		// bottom buttons still work.
		if (args != null) {
			plate = args.getString(EXTRA_PLATE);
			amount = args.getInt(EXTRA_AMOUNT);
			previousBalance = args.getInt(EXTRA_PREV_BALANCE);
			newendDate = args.getString(EXTRA_NEW_ENDDATE);
			_parkingExpired = args.getInt(EXTRA_PARKING_EXPIRED);
			detectCoordinatesAndDoRequest(plate, amount);
		}

		// Bind bottom main menu buttons
		aq.id(R.id.btn_exit).clicked(bottomButtonsListener);
		aq.id(R.id.btn_menu).clicked(bottomButtonsListener);

		return fragmentView;
	}

	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.btn_exit) {
				getActivity().finish();
			} else if (id == R.id.btn_menu) {
				((FragmentsSwitcher) getActivity())
						.switchFragment(new UserLoggedFragment());
			}
		}

	};

	/**
	 * Fills the receipt with already formatted strings and picks the message. For example, a flag
	 * of 0 formats ulr_operation_msgend with newendDate, and 2 formats ulr_operation_msgendperhaps
	 * the same way. A flag of 1, or any other value, shows ulr_operation_msg as it is.
	 */
	private void fillLayout(String refundPlate, String prevBalance, String refundAmount, 
			String currentBalance) {
		
		String templateMsg = getString(R.string.ulr_operation_msg);
		String msg;
		
		if (_parkingExpired == 0)
		{
			templateMsg = getString(R.string.ulr_operation_msgend);
			msg = String.format(templateMsg, UiUtils.formatTimeDate(newendDate));
		}
		else if (_parkingExpired == 2)
		{
			templateMsg = getString(R.string.ulr_operation_msgendperhaps);
			msg = String.format(templateMsg, UiUtils.formatTimeDate(newendDate));

		}
		else
		{
			msg = templateMsg;
		}
		
		aq.id(R.id.refund_id).getTextView().setText(refundPlate);
		aq.id(R.id.previous_balance).getTextView().setText(prevBalance);
		aq.id(R.id.refund_amount).getTextView().setText(refundAmount);
		aq.id(R.id.current_balance).getTextView().setText(currentBalance);
		aq.id(R.id.current_message).getTextView().setText(msg);
		// Shown only once the server has confirmed and every text view holds its value.
		fragmentView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Tries locations in order: the last used one, then the network provider, then GPS, and
	 * finally none at all. Each branch dismisses this progress dialog before doRequest opens its
	 * own.
	 */
	private void detectCoordinatesAndDoRequest(final String plate, final int amount) {
		
		String message = getString(R.string.connection_to_server);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				message, true, false);
		
		final LocationManager locationManager = new LocationManager(getActivity());
		Location lastLoc = locationManager.getLastUsedLocation();
		
		if (lastLoc != null) {
			
			aq.dismiss(pd);
			doRequest(plate, amount, lastLoc);
			
		} else {

			if (locationManager.isNetworkEnabled()) {
				
				locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
			
					@Override
					public void onLocationUpdated(Location location) {
						// Stopping updates before continuing keeps a later location update from
						// sending the confirmation a second time.
						locationManager.stop();
						aq.dismiss(pd);
						doRequest(plate, amount, location);
					}
				});
				
			} else if (locationManager.isGpsEnabled()) {
				
				locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
					
					@Override
					public void onLocationUpdated(Location location) {
						locationManager.stop();
						aq.dismiss(pd);
						doRequest(plate, amount, location);
					}
				}, 5000);
				
			} else {
				
				// Both location services are disabled
				aq.dismiss(pd);
				// With no provider enabled, the confirmation is still sent, with a null location.
				doRequest(plate, amount, null);
			}
		}
	}

	private void doRequest(final String plate, final int amount, Location location) {
		String message = getString(R.string.pt_summary_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				message, true, false);

		client.confirmUnParkingOperation(plate, amount, location,
				new IntegraApiClient.ApiCallback<ConfirmUnParkingOperationResponse>() {

					@Override
					public void callback(ConfirmUnParkingOperationResponse result) { 
						// The new balance comes from the server and is stored in the UserModel
						// singleton, while the previous balance shown is the value the caller
						// passed in.
						if (result.result == ResultCode.OK) {
							UserModel.single().adjustBalance(result.newBalance);
							fillLayout(plate, UiUtils.formatMoney(previousBalance), 
									UiUtils.formatMoney(amount),UiUtils.formatMoney(result.newBalance));
						} else {
							// Every result code other than OK ends in this same expired-operation
							// dialog.
							showDialog(R.string.error_operation_expired);
						}
						aq.dismiss(pd);	
					}

					@Override
					public void error() {
						// A toast appears and then the screen switches to the logged-in menu, so
						// the user is never left on an empty receipt.
						Toast.makeText(getActivity(), R.string.error_server,
								Toast.LENGTH_LONG).show();
						aq.dismiss(pd);
						((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
					}
				});
	}
	
	/**
	 * Non-cancelable, so the user must choose. The positive button goes back to the previous
	 * fragment and the negative button opens UserLoggedFragment.
	 */
	private void showDialog(int errorMessageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(errorMessageId)
		       .setCancelable(false);
		
		builder.setPositiveButton(R.string.repeat_last_operation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				((FragmentsSwitcher) getActivity()).back();
			}
		});
		builder.setNegativeButton(R.string.menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
