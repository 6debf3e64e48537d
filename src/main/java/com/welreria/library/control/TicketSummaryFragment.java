/*
 * Shows one fine ticket's details, or an error panel for a failed lookup, and lets the user
 * confirm payment of it. Callers build the arguments with one of the chained fillArgs overloads.
 * onCreateView reads them back, fillSummary chooses between the summary and error panels, and the
 * bottom buttons are wired to one listener. Confirming first tries to get a device location, then
 * sends the payment request; a successful reply updates the shared user balance and opens the
 * receipt screen. Navigation casts the hosting activity to FragmentsSwitcher, so the fragment must
 * live in an activity implementing it.
 */
package com.welreria.library.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmFinePaymentResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryFinePaymentQuantityResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.TicketReceiptExtra;
import com.welreria.library.db.OpenDatabaseHelper;
import com.welreria.library.db.Operation;
import com.welreria.library.model.TicketDetails;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;

import java.sql.SQLException;

public class TicketSummaryFragment extends Fragment {
	
	public static final String TAG = "TicketSummaryFragment";
	
	/**
	 * Argument keys shared by fillArgs and onCreateView; both sides must use the same names for
	 * values to survive the round trip through the Bundle.
	 */
	public static final String EXTRA_TICKET = "ticket";
	public static final String EXTRA_TICKET_NUM = "ticket_num";
	public static final String EXTRA_RESULT_CODE = "code";
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";
	public static final String EXTRA_CITY_ID = "cityId";
	public static final String EXTRA_CITY_DESCRIPTION = "cityDescription";
	public static final String EXTRA_DATE = "date";
	
	private AQuery aq;
	private IntegraApiClient client;
	private String ticketNumber;
	private TicketDetails ticket;
	private Integer resultCode;
	private Integer cityId = 0;
	private Integer notificationId;
	private String cityDescription;
	private String date;
	
	/**
	 * Base overload: the ticket must really be a QueryFinePaymentQuantityResponse, since its city
	 * description and date are read through a cast that throws ClassCastException for any other
	 * TicketDetails.
	 */
	public static Bundle fillArgs(String ticketNumber, TicketDetails ticket) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TICKET_NUM, ticketNumber);
		bundle.putSerializable(EXTRA_TICKET, ticket);
		bundle.putString(EXTRA_CITY_DESCRIPTION, ((QueryFinePaymentQuantityResponse) ticket).cityDescription);
		bundle.putString(EXTRA_DATE, ((QueryFinePaymentQuantityResponse) ticket).date);
		return bundle;
	}
	
	/**
	 * Each longer overload delegates to the next shorter one and adds one key, so the
	 * five-argument form yields all seven keys: four from the base plus code, cityId and
	 * notificationId.
	 */
	public static Bundle fillArgs(String ticketNumber, TicketDetails ticket, int resultCode) {
		Bundle bundle = fillArgs(ticketNumber, ticket);
		bundle.putInt(EXTRA_RESULT_CODE, resultCode);
		return bundle;
	}
	
	public static Bundle fillArgs(String ticketNumber, TicketDetails ticket, int resultCode, int cityId) {
		Bundle bundle = fillArgs(ticketNumber, ticket, resultCode);
		bundle.putInt(EXTRA_CITY_ID, cityId);
		return bundle;
	}
	
	public static Bundle fillArgs(String ticketNumber, TicketDetails ticket, int resultCode, int cityId, int notificationId) {
		Bundle bundle = fillArgs(ticketNumber, ticket, resultCode, cityId);
		bundle.putInt(EXTRA_NOTIFICATION_ID, notificationId);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params apply; the AQuery bound to this
		// view is reused by every later method to find views.
		View view = inflater.inflate(R.layout.fr_ticket_summary, null);
		aq = new AQuery(view);
		client = new IntegraApiClient(aq.getContext());
		
		// Without arguments the ticket stays null, so fillSummary fills nothing.
		Bundle extras = getArguments();
		if (extras != null) {
			ticketNumber = extras.getString(EXTRA_TICKET_NUM);
			ticket = (TicketDetails) extras.getSerializable(EXTRA_TICKET);
			// Read with get and cast rather than getInt, so a missing key gives null; fillSummary
			// treats a null result code like OK and shows the summary.
			resultCode = (Integer) extras.get(EXTRA_RESULT_CODE);
			cityId = (Integer) extras.get(EXTRA_CITY_ID);
			cityDescription = extras.getString(EXTRA_CITY_DESCRIPTION);
			date = extras.getString(EXTRA_DATE);
			// getInt gives 0 when the key was not supplied.
			notificationId = extras.getInt(EXTRA_NOTIFICATION_ID);
		}
		
		// Runs before the buttons are wired; their handler later reads the ticket, ticketNumber
		// and cityId set above.
		fillSummary();

		
		aq.id(R.id.btn_back1).clicked(bottomButtonsListener);
		aq.id(R.id.btn_back2).clicked(bottomButtonsListener);
		aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);
		aq.id(R.id.btn_menu).clicked(bottomButtonsListener);
		
		return view;
	}
	
	/**
	 * A result code other than OK picks a message and hides the summary through reportError, while
	 * a null or OK code fills the summary fields from the ticket.
	 */
	private void fillSummary() {
		
		if (ticket != null) {
			
			aq.id(R.id.fine_number).text(ticketNumber);
			aq.id(R.id.text_note).gone();
			
			// Codes not matched below fall through to a generic system error message.
			if (resultCode != null && resultCode != ResultCode.OK) {
				if (resultCode == ResultCode.ERROR_FINE_NUMBER_NOT_FOUND)
				{
					reportError(R.string.pt_summary_error_fine_number_not_found);
					aq.id(R.id.text_note).gone();
				}		
				else if (resultCode == ResultCode.ERROR_FINE_TYPE_IS_NOT_PAYABLE) {
					// The not-payable, expired and already-paid messages are format strings that
					// take the ticket's license plate as their single argument.
					String messageFormat = getString(R.string.pt_summary_error_fine_type_is_not_payable);
					String message = String.format(messageFormat, ticket.licensePlate);
					reportError(message);
				} else if (resultCode == ResultCode.ERROR_PAYMENT_PERIOD_HAS_EXPIRED) {
					String messageFormat = getString(R.string.pt_summary_error_payment_period_has_expired);
					String message = String.format(messageFormat, ticket.licensePlate);
					reportError(message);
				} else if (resultCode == ResultCode.ERROR_FINE_NUMBER_ALREADY_PAID) {
					String messageFormat = getString(R.string.pt_summary_error_fine_number_already_paid);
					String message = String.format(messageFormat, ticket.licensePlate);
					reportError(message);
					aq.id(R.id.text_note).gone();
				} else if (resultCode == ResultCode.ERROR_INVALID_AUTHENTICATION)
					reportError(R.string.ul_error_fail);
				else if (resultCode == ResultCode.ERROR_SESSION_EXPIRED)
					reportError(R.string.error_session_expired);
				else if (resultCode == ResultCode.ERROR_NOT_ENOUGH_BALANCE)
					reportError(R.string.upsr_error_not_enough_balance);
				else
					reportError(R.string.error_system);
			} else {
				aq.id(R.id.lt_summary).visible();
				aq.id(R.id.lt_error).gone();

				TextView fine_type = aq.id(R.id.fine_type).getTextView();
				fine_type.setText(ticket.articleType);
				// Fields taller than a single line are replaced by their scrolling counterparts
				ViewTreeObserver.OnGlobalLayoutListener observer = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int maxFieldHeight = aq.id(R.id.fine_type_name).getView().getHeight();
						// The two arrays are paired by index: each checked view's scrolling copy
						// sits at the same position in the second array.
						int[] textViewsForChecking = new int[] { R.id.fine_type, R.id.license };
						int[] scrollableTextViews = new int[] { R.id.fine_type_scrollable, R.id.license_scrollable };

						for (int i = 0; i < textViewsForChecking.length; i++) {
							TextView textView = aq.id(textViewsForChecking[i]).getTextView();
							// The listener unregisters itself on its first pass, so the swap runs
							// once rather than on every later layout.
							textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							if (textView.getHeight() > maxFieldHeight) {
								textView.setVisibility(View.GONE);
								TextView scrollableTextView = aq.id(scrollableTextViews[i]).getTextView();
								scrollableTextView.setText(textView.getText());
								scrollableTextView.setVisibility(View.VISIBLE);
								// Selecting the copy is what lets a marquee-style TextView start
								// scrolling.
								scrollableTextView.setSelected(true);
							}
						}
					}
				};
				fine_type.getViewTreeObserver().addOnGlobalLayoutListener(observer);

				aq.id(R.id.license).text(ticket.licensePlate);
				// Built from the user quantity, the ticket quantity and the currency; this same
				// text is later copied into the receipt.
				aq.id(R.id.amount).text(
						UiUtils.formatMoney(ticket.userQuantity, ticket.quantity, ticket.currency));
				// With no description passed, the city field keeps its layout default.
				if (!TextUtils.isEmpty(cityDescription))
					aq.id(R.id.cityDescr).text(cityDescription);
			}
		}	
		
	}
	
	/**
	 * A network fix is preferred, GPS is used when only it is enabled, and with neither the
	 * request goes out at once; the progress dialog stays up until a location arrives.
	 */
	private void detectCoordinatesAndDoRequest(final String ticketNumber, int quantityPaid, final Integer cityId) {
		final String message = getString(R.string.connection_to_server);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		
		final LocationManager manager = new LocationManager(getActivity());
		if (manager.isNetworkEnabled()) {
			manager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
				@Override
				public void onLocationUpdated(Location location) {
					aq.dismiss(pd);
					// The amount sent is the ticket's own quantity; stopping the manager after the
					// first update keeps later updates from repeating the payment.
					doRequest(ticketNumber, ticket.quantity, cityId, location);
					manager.stop();
				}
			});
		} else if (manager.isGpsEnabled()) {
			manager.requestLocation(new LocationManager.LocationUpdateListener() {
				@Override
				public void onLocationUpdated(Location location) {
					aq.dismiss(pd);
					doRequest(ticketNumber, ticket.quantity, cityId, location);
					manager.stop();
				}
			},
			5 * 1000L);
		} else {
			Log.i(TAG, "Location NOT enabled via network.. show dialog");
			aq.dismiss(pd);
			// No location provider is enabled, so the payment is still attempted with a null
			// location.
			doRequest(ticketNumber, ticket.quantity, cityId, null);
		}
	}
	
	/**
	 * Sends the payment confirmation and handles the reply in the callback, closing its own
	 * progress dialog on both the reply and the failure path.
	 */
	private void doRequest(final String ticketNumber, int quantityPaid, final Integer cityId, Location userLocation) {
		final String message = getString(R.string.tkeys_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		
		client.confirmFinePayment(ticketNumber, quantityPaid, cityId, userLocation,
				new IntegraApiClient.ApiCallback<ConfirmFinePaymentResponse>() {
			
			@Override
			public void callback(ConfirmFinePaymentResponse response) {
				aq.dismiss(pd);
				// A local ticket operation is recorded for every reply, whether its result is OK
				// or an error.
				saveOperation();
				if (response.result == ResultCode.OK) {
					// On success the shared user model takes the new balance from the reply and
					// handles the notification tied to this ticket number before the receipt
					// opens.
					UserModel.single().adjustBalance(response.newbal);
					UserModel.single().processNotification(ticketNumber);
					Fragment f = new TicketReceiptFragment();
					// Receipt fields come from this fragment's state and from the amount text
					// already shown in the summary, so that view must hold the formatted amount.
					TicketReceiptExtra extra = new TicketReceiptExtra("112233", ticketNumber, cityDescription, aq.id(R.id.amount).getText().toString(), date);
					Bundle bundle = new Bundle();
					bundle.putSerializable("receiptParams", extra);
					f.setArguments(bundle);
					((FragmentsSwitcher) getActivity()).switchFragment(f);
				}  else if (response.result == ResultCode.ERROR_OPERATION_EXPIRED)
					showDialog(R.string.error_operation_expired);
				else
					reportError(UiUtils.getErrorMessageId(response.result));
			}

			@Override
			public void error() {
				// A transport failure shows the server error in the error panel rather than in a
				// dialog.
				reportError(R.string.error_server);
				aq.dismiss(pd);
			}
		});
	}
	
	/**
	 * Hides the summary and shows the error panel; the String overload below does the same for
	 * messages that are already formatted.
	 */
	private void reportError(int messageId) {
		aq.id(R.id.lt_summary).gone();
		aq.id(R.id.lt_error).visible();
		aq.id(R.id.text_error).text(messageId);
	}
	
	private void reportError(String message) {
		aq.id(R.id.lt_summary).gone();
		aq.id(R.id.lt_error).visible();
		aq.id(R.id.text_error).text(message);
	}
	
	/**
	 * The dialog can't be dismissed with the back key: its positive button returns to the previous
	 * screen, and its negative button opens the logged-in main menu.
	 */
	private void showDialog(int errorMessageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(errorMessageId).setCancelable(false);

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
	
	/**
	 * A SQLException is only logged, so a storage failure doesn't stop the payment reply from
	 * being handled.
	 */
	private void saveOperation() {
		try{
			Operation operation = new Operation(Operation.TYPE_TICKET);
			OpenDatabaseHelper.getHelper(getActivity()).getOperationDAO().create(operation);
			
		} catch(SQLException ex)
		{
			Log.d(TAG ,android.util.Log.getStackTraceString(ex));
		}		
	}
	
	/**
	 * Both back buttons behave the same; confirm starts the location lookup and payment with the
	 * ticket number and city read from the arguments.
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back1)
				((FragmentsSwitcher) getActivity()).back();
			else if (id == R.id.btn_back2)
				((FragmentsSwitcher) getActivity()).back();
			else if (id == R.id.btn_confirm)
				detectCoordinatesAndDoRequest(ticketNumber, ticket.quantity, cityId);
			else if (id == R.id.btn_menu)
				((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
		}
	};

}
