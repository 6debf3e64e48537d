/*
 * Shows a recharge summary for a QueryRechargeResponse passed in the arguments, and on confirm
 * gathers a location and sends a confirm request. The arguments come in two layouts: a code
 * recharge, which holds the code and the response and takes its amount from the response's coupon
 * value, and an amount recharge, which holds the amount and the auto-recharge flag.
 * showRechargeSummary, showError and showRechargeTicket switch between a summary layout and an
 * error layout, and each rebinds the shared bottom button btn2. Confirming runs
 * detectCoordinatesAndDoRequest, then doRequest, then confirmRecharge. Its callback stores an
 * Operation row and then shows the receipt and updates UserModel, shows a retry dialog when the
 * operation has expired, or shows the error layout.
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

import com.androidquery.AQuery;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmRechargeRequest;
import com.welreria.library.api.ConfirmRechargeResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryRechargeResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.db.OpenDatabaseHelper;
import com.welreria.library.db.Operation;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;

import java.sql.SQLException;

public class UserRechargeSummaryFragment extends Fragment {

	public final static String TAG = "UserRechargeSummaryFragment";
	/**
	 * Argument keys written by the two fillArgs overloads and read back in onCreateView.
	 */
	private static final String EXTRA_RECHARGE_INFO = "recharge_info";
	private static final String EXTRA_RECHARGE_AMOUNT = "recharge_amount";
	private static final String EXTRA_RECHARGE_AUTO = "recharge_auto";
	private static final String EXTRA_RECHARGE_CODE = "recharge_code";

	private QueryRechargeResponse rechargeInfo;
	/**
	 * For a code recharge this is overwritten with the response's coupVal.
	 */
	private int rechargeAmount;
	private AQuery aq;
	private IntegraApiClient client;
	/**
	 * Taken from the arguments; the code overload stores no flag, so getBoolean yields false.
	 */
	private Boolean isAutoRechargeEnabled;
	private String rechargeCode;

	/**
	 * Arguments for a code recharge; no amount or auto flag is stored, so onCreateView reads them
	 * as 0 and false.
	 */
	public static Bundle fillArgs(String rechargeCode, QueryRechargeResponse rechargeInfo) {
		Bundle b = new Bundle();
		b.putString(EXTRA_RECHARGE_CODE, rechargeCode);
		b.putSerializable(EXTRA_RECHARGE_INFO, rechargeInfo);
		return b;
	}
	
	/**
	 * Arguments for an amount recharge; no code is stored, so rechargeCode ends up null and the
	 * given amount is kept.
	 */
	public static Bundle fillArgs(int amount, boolean autoRecharge, QueryRechargeResponse rechargeInfo) {
		Bundle b = new Bundle();
		b.putInt(EXTRA_RECHARGE_AMOUNT, amount);
		b.putBoolean(EXTRA_RECHARGE_AUTO, autoRecharge);
		b.putSerializable(EXTRA_RECHARGE_INFO, rechargeInfo);
		return b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_user_recharge_summary, null);
		aq = new AQuery(fragmentView);
		client = new IntegraApiClient(aq.getContext());
		Bundle extras = getArguments();
		rechargeInfo = extras != null ? (QueryRechargeResponse) extras.getSerializable(EXTRA_RECHARGE_INFO) : null;
		// getInt returns 0 when the key is missing, as it is for the code overload.
		rechargeAmount =  extras != null ? (Integer) extras.getInt(EXTRA_RECHARGE_AMOUNT) : null;
		rechargeCode =  extras != null ? extras.getString(EXTRA_RECHARGE_CODE) : null;
		isAutoRechargeEnabled = extras != null ? (Boolean) extras.getBoolean(EXTRA_RECHARGE_AUTO) : null;
		
		// A non-null code marks the code flow, where the amount shown and sent is the coupon value
		// from the query. For example, a coupVal of 500 replaces the 0 read above.
		if (rechargeCode != null)
			rechargeAmount = rechargeInfo.coupVal;

		// For a result other than OK only the error layout is shown, and btn2 opens the menu
		// instead of confirming.
		if (rechargeInfo != null) {
			if (rechargeInfo.result == ResultCode.OK) {
				showRechargeSummary(rechargeInfo);
			} else {
				int errorMessageId = UiUtils.getErrorMessageId(rechargeInfo.result);
				showError(errorMessageId);
			}
		}
		aq.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentsSwitcher) getActivity()).back();
			}
		});
		return fragmentView;
	}
	/**
	 * Shows the previous balance, the recharge and the new balance from the query. Each fee the
	 * response enables adds a row, and if any fee row or the total row appears, the previous
	 * balance row is hidden.
	 */
	private void showRechargeSummary(final QueryRechargeResponse rechargeInfo) {
		aq.id(R.id.lt_summary).visible();
		aq.id(R.id.lt_error).gone();

		String currency = UserModel.single().getUserInfo().getCurrency();
		// The previous balance comes from the cached user info, not from the response.
		int previousBalanceFormatted = UserModel.single().getUserInfo().getBalance();
		String balance = UiUtils.formatMoney(previousBalanceFormatted, currency);
		String recharge = UiUtils.formatMoney(rechargeAmount, currency);
		String newBalance = UiUtils.formatMoney(rechargeInfo.newBal, currency);
		
		aq.id(R.id.text_previous_balance).text(balance);
		aq.id(R.id.text_recharge).text(recharge);
		aq.id(R.id.text_new_balance).text(newBalance);
		aq.id(R.id.text_new_balance_label).text(R.string.urech_summary_new_balance);

		boolean gonePreviousBalance = false;
		if (rechargeInfo.serviceFeeIsEnabled) {
			aq.id(R.id.service_fee).visible();
			aq.id(R.id.service_fee_label).text(rechargeInfo.serviceFeeLabel);
			String serviceFeeFormatted = UiUtils.formatMoney(rechargeInfo.serviceFee, currency);
			aq.id(R.id.service_fee_value).text(serviceFeeFormatted);
			gonePreviousBalance = true;
		}
		if (rechargeInfo.creditCardFeeIsEnabled) {
			aq.id(R.id.credit_card).visible();
			aq.id(R.id.credit_card_label).text(rechargeInfo.creditCardFeeLabel);
			String creditCardFeeFormatted = UiUtils.formatMoney(rechargeInfo.creditCardFee, currency);
			aq.id(R.id.credit_card_value).text(creditCardFeeFormatted);
			gonePreviousBalance = true;
		}
		if (rechargeInfo.taxFeeIsEnabled) {
			aq.id(R.id.tax).visible();
			aq.id(R.id.tax_label).text(rechargeInfo.taxFeeLabel);
			String taxFeeFormatted = UiUtils.formatMoney(rechargeInfo.taxFee, currency);
			aq.id(R.id.tax_value).text(taxFeeFormatted);
			gonePreviousBalance = true;
		}

		// The total row depends on a non-empty label rather than on a flag.
		if (!TextUtils.isEmpty(rechargeInfo.totalFeeLabel)) {
			aq.id(R.id.total_fee).visible();
			aq.id(R.id.total_fee_label).text(rechargeInfo.totalFeeLabel);
			String totalFeeFormatted = UiUtils.formatMoney(rechargeInfo.totalFee, currency);
			aq.id(R.id.total_fee_value).text(totalFeeFormatted);
			gonePreviousBalance = true;
		}
		
		if (gonePreviousBalance)
			aq.id(R.id.previous_balance).gone();

		// Confirm starts the location lookup, which then sends the request; showError and
		// showRechargeTicket later replace this listener.
		aq.id(R.id.btn2).text(R.string.confirm).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detectCoordinatesAndDoRequest();
			}
		});
	}

	private void showError(int messageId) {
		aq.id(R.id.lt_summary).gone();
		aq.id(R.id.lt_error).visible();
		aq.id(R.id.text_error).text(messageId);
		// On error btn2 becomes a menu button, which replaces any confirm listener.
		aq.id(R.id.btn2).text(R.string.menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentsSwitcher)getActivity()).openMenu();
			}
		});
	}

	/**
	 * Reuses the summary layout as a receipt: the new balance comes from the confirmation, its
	 * label becomes the current balance, the hint is hidden and the title changes.
	 */
	private void showRechargeTicket(QueryRechargeResponse rechargeInfo, ConfirmRechargeResponse rechargeConfirmation) {
		aq.id(R.id.lt_summary).visible();
		aq.id(R.id.lt_error).gone();

		String currency = UserModel.single().getUserInfo().getCurrency();
		int previousBalanceFormatted = UserModel.single().getUserInfo().getBalance();
		String balance = UiUtils.formatMoney(previousBalanceFormatted, currency);
		String recharge = UiUtils.formatMoney(rechargeAmount, currency);
		String newBalance = UiUtils.formatMoney(rechargeConfirmation.newBal, currency);
		
		aq.id(R.id.text_previous_balance).text(balance);
		aq.id(R.id.text_recharge).text(recharge);
		aq.id(R.id.text_new_balance).text(newBalance);
		aq.id(R.id.text_new_balance_label).text(R.string.urech_summary_cur_balance);
		aq.id(R.id.text_hint).gone();
		aq.id(R.id.title).text(R.string.urech_title_receipt);

		aq.id(R.id.btn2).text(R.string.menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentsSwitcher)getActivity()).openMenu();
			}
		});
	}

	/**
	 * Tries the last used location first, then a network fix, then a GPS fix with 5000 passed to
	 * requestLocation. If no provider is enabled it sends the request without coordinates. Each
	 * path dismisses this dialog before doRequest opens its own.
	 */
	private void detectCoordinatesAndDoRequest() {
		String message = getString(R.string.connection_to_server);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
	
		final LocationManager locationManager = new LocationManager(getActivity());
		Location l = locationManager.getLastUsedLocation();
		if ( l != null) {
			aq.dismiss(pd);
			doRequest(l);
		} else if (locationManager.isNetworkEnabled()) {
			locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
				@Override
				public void onLocationUpdated(Location l) {
					// Stops updates at the first fix, so that only one request is sent.
					locationManager.stop();
					aq.dismiss(pd);
					doRequest(l);
				}
			});
		} else if (locationManager.isGpsEnabled()) {
			locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
				@Override
				public void onLocationUpdated(Location location) {
					locationManager.stop();
					aq.dismiss(pd);
					doRequest(location);
				}
			}, 5000);
		} else { // Location not enabled at all, request without coordinates
			Log.i(TAG, "Location NOT enabled via network.. show dialog");
			aq.dismiss(pd);
			doRequest(null);
		}
	}

	/**
	 * l may be null, and then both coordinates inside the request's Location are null.
	 */
	private void doRequest(Location l) {
		String message = getString(R.string.tkeys_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

		ConfirmRechargeRequest rq =  ConfirmRechargeRequest.getRequest(rechargeInfo.rechargeId, rechargeAmount);
		// Unboxes the Boolean read from the arguments. Auto recharge reuses the amount of this
		// recharge.
		if (isAutoRechargeEnabled) {
			rq.autoRecharge = 1;
			rq.autoRechargeAmount = rechargeAmount;
			rq.autoRechargeBelow = 100;
		} else {
			rq.autoRecharge = 0;
		}
		
		String lat = l != null ? String.valueOf(l.getLatitude()) : null;
		String lon = l != null ? String.valueOf(l.getLongitude()) : null;
		rq.gps = new com.welreria.library.api.Location(lat, lon);
		
		// Both callbacks dismiss the progress dialog first.
		client.confirmRecharge(rq, new IntegraApiClient.ApiCallback<ConfirmRechargeResponse>() {
			@Override
			public void callback(ConfirmRechargeResponse result) {
				aq.dismiss(pd);
				// An Operation row is stored for every response that reaches this callback,
				// whatever its result code.
				saveOperation();
				if (result.result == ResultCode.OK) {
					// The ticket is drawn before adjustBalance runs, so its previous balance row
					// still shows the cached balance from before this recharge.
					showRechargeTicket(rechargeInfo, result);
					if (result.autoRecharge != null) {
						UserModel.single().updateAutorecharge(result.autoRecharge);
					}
					UserModel.single().adjustBalance(result.newBal);
				} else if (result.result == ResultCode.ERROR_OPERATION_EXPIRED) {
					// An expired operation opens a dialog, offering to go back or to open the
					// logged-user screen, instead of the error layout.
					UserRechargeSummaryFragment.this.showDialog(R.string.error_operation_expired);
				} else {
					int messageId = UiUtils.getErrorMessageId(result.result);
					showError(messageId);
				}
			}
			
			@Override
			public void error() {
				aq.dismiss(pd);
				showError(R.string.error_server);
			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled, so the user has to pick one of the two buttons.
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
				((FragmentsSwitcher)getActivity()).switchFragment(new UserLoggedFragment()); // switch logged user fragment
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * A database failure is only logged at debug level and does not change what the screen shows.
	 */
	private void saveOperation() {
		try {
			Operation o = new Operation(Operation.TYPE_RECHARGE);
			OpenDatabaseHelper
					.getHelper(getActivity())
						.getOperationDAO().create(o);
		} catch (SQLException e) {
			Log.d(TAG, android.util.Log.getStackTraceString(e));
		}
	}
}
