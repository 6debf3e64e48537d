/*
 * Shows the user's current operations as a list fetched from the API, under a header with today's
 * date. onCreateView sets up the AQuery wrapper and API client, fills the date, wires the back
 * button and starts the query. The query callback stores the returned operations in
 * operationsList, and only then is the adapter installed. The adapter renders each row by picking
 * one sub-layout of a shared item layout by operation type, filling it, and moving it into a new
 * row container. The back button hands navigation to the host activity, which must implement
 * FragmentsSwitcher.
 */
package com.welreria.library.control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.IntegraApiClient.ApiCallback;
import com.welreria.library.api.QueryOperationListRequest;
import com.welreria.library.api.QueryOperationListResponse;
import com.welreria.library.api.QueryOperationListResponse.UserOperation;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class CurrentOperationsFragment extends Fragment {

	public static final int NUMBER_OF_ITEMS_PER_PAGE = 3;
	
	/**
	 * Wraps the inflated fragment view; set in onCreateView and reused by the query callback, so
	 * it must exist before getCurrentOperations runs.
	 */
	private AQuery aq;
	
	private IntegraApiClient client;
	
	/**
	 * Filled only by the query callback; the adapter's getView reads rows from this field rather
	 * than from its own list.
	 */
	private List<UserOperation> operationsList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_current_operations, null);
		aq = new AQuery(fragmentView);
		// Built from the view's context; getCurrentOperations relies on it being set before it is
		// called.
		client = new IntegraApiClient(aq.getContext());
		
		DateTime dt = new DateTime();
		// Header date from the current local time: a two-digit day, the month abbreviation in
		// English made uppercase (for example "MAR"), and a two-digit year.
		aq.id(R.id.day).text(dt.toString("dd"));
		aq.id(R.id.month).text(dt.toString("MMM", Locale.US).toUpperCase());
		aq.id(R.id.year).text(dt.toString("YY"));
		
		aq.id(R.id.btn_back).getButton().setOnClickListener(bottomButtonsListener);
		
		// Runs after aq and client are set, since the request and its callback use both.
		getCurrentOperations();
		
		return fragmentView;
	}
	
	private OnClickListener bottomButtonsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Casting getActivity() means the host activity must implement FragmentsSwitcher, or
			// this throws ClassCastException.
			if (v.getId() == R.id.btn_back)
				((FragmentsSwitcher)getActivity()).back();
		}
	};
	
	private void getCurrentOperations() {
		String message = getString(R.string.pt_summary_query);
		// Indeterminate and not cancelable, so the user waits until one of the two callbacks
		// dismisses it.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		client.queryOperationList(QueryOperationListRequest.CURRENT_OPERATIONS, new ApiCallback<QueryOperationListResponse>() {
			@Override
			public void callback(QueryOperationListResponse response) {
				// Dismissed first in both callbacks, so the dialog goes away whichever way the
				// request ends.
				aq.dismiss(pd);
				operationsList = response.getOperationsList();
				// A null or empty list leaves the list view without an adapter, so nothing is
				// shown.
				if (operationsList != null && operationsList.size() > 0) {
					initOperationsList();
				}
			}

			@Override
			public void error() {
				// On failure only the dialog is dismissed; the list stays unset and no message is
				// shown.
				aq.dismiss(pd);
			}
		});
	}
	
	private void initOperationsList() {
		// A new adapter is built for each successful query, over the list just stored.
		OperationsAdapter adapter = new OperationsAdapter(getActivity(), operationsList);
		aq.id(R.id.operations_list).getListView().setAdapter(adapter);
	}
	
	/**
	 * Renders one row per operation; getItemId is just the position, so ids are not tied to the
	 * operations themselves.
	 */
	private class OperationsAdapter extends BaseAdapter {
		
		private final Context context;
		private List<UserOperation> list;

		public OperationsAdapter(Context context, List<UserOperation> objects) {
			this.context = context;
			this.list = objects;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public UserOperation getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused: each call inflates the full item layout and returns a new
			// container holding just one of its sub-layouts.
			LinearLayout listItem = new LinearLayout(context);
			
			LinearLayout operationLayout = null;
			
			Integer imageResourceId = null;
			
			AQuery aq = null;
			
			// The item layout holds one sub-layout per kind of operation; the switch picks one and
			// the rest are dropped with root.
			LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.v_current_operations_item, null);
			
			UserOperation operation = operationsList.get(position);
			
			// Each case sets imageResourceId, operationLayout and aq, which the code after the
			// switch relies on; parking and parking extension share one sub-layout.
			switch (operation.operationType) {
			case QueryOperationListResponse.PARKING_OPERATION:
			case QueryOperationListResponse.PARKING_EXTENSION:
				imageResourceId = R.drawable.img_parking;
				operationLayout = (LinearLayout) root.findViewById(R.id.parking_operation);
				aq = new AQuery(operationLayout);
				aq.id(R.id.plate).text(operation.plate);
				// Begin and end times are joined with a hyphen, each reduced to its time of day by
				// UiUtils.getTimeOnly.
				StringBuilder beginEndTime = new StringBuilder();
				beginEndTime.append(UiUtils.getTimeOnly(operation.beginDate))
					.append("-")
					.append(UiUtils.getTimeOnly(operation.endDate));
				aq.id(R.id.begin_end_time).text(beginEndTime.toString());
				aq.id(R.id.sector).text(operation.parkingZone);
				aq.id(R.id.sector).getTextView().setSelected(true);
				aq.id(R.id.city).text(operation.cityDescription);
				break;
			case QueryOperationListResponse.REFUND_OPERATION:
				imageResourceId = R.drawable.img_refund;
				operationLayout = (LinearLayout) root.findViewById(R.id.refund_operation);
				aq = new AQuery(operationLayout);
				aq.id(R.id.plate).text(operation.plate);
				// beginEndTime was declared in the parking case; all cases share one switch scope,
				// so here it is only reassigned.
				beginEndTime = new StringBuilder();
				beginEndTime.append(UiUtils.getTimeOnly(operation.beginDate))
					.append("-")
					.append(UiUtils.getTimeOnly(operation.endDate));
				aq.id(R.id.begin_end_time).text(beginEndTime.toString());
				// When the previous balance is to be shown, the details read previous + amount =
				// new balance in the user's currency; with previous 10 and amount 5 the line reads
				// 10 + 5 = 15, each number formatted by UiUtils.formatMoney.
				if (operation.showPreviousBalance()) {
					StringBuilder rechargeOperationDetails = new StringBuilder();
					rechargeOperationDetails.append(UiUtils.formatMoney(operation.userPreviousBalance, operation.userCurrency))
					.append(" + ")
					.append(UiUtils.formatMoney(operation.userAmount, operation.userCurrency))
					.append(" = ")
					.append(UiUtils.formatMoney(operation.userPreviousBalance + operation.userAmount, operation.userCurrency));
					aq.id(R.id.operation_details).text(rechargeOperationDetails.toString());
				}
				break;
			case QueryOperationListResponse.FINE_OPERATION:
				imageResourceId = R.drawable.img_fine;
				operationLayout = (LinearLayout) root.findViewById(R.id.fine_operation);
				aq = new AQuery(operationLayout);
				// Fines read licensePlate and fineNumber instead of plate, and show a single date
				// instead of a time range.
				aq.id(R.id.fine_number).text(operation.fineNumber);
				aq.id(R.id.plate).text(operation.licensePlate);
				aq.id(R.id.date).text(UiUtils.formatTimeDate(operation.date));
				aq.id(R.id.city).text(operation.cityDescription);
				// Fines show the amount in both the user's and the city's currency.
				aq.id(R.id.amount).text(UiUtils.formatMoney(operation.userAmount, operation.cityAmount, operation.cityCurrency));
				break;
			case QueryOperationListResponse.RECHARGE_OPERATION:
				imageResourceId = R.drawable.img_recharge;
				operationLayout = (LinearLayout) root.findViewById(R.id.recharge_operation);
				aq = new AQuery(operationLayout);
				aq.id(R.id.date).text(UiUtils.formatTimeDate(operation.date));
				if (operation.showPreviousBalance()) {
					StringBuilder rechargeOperationDetails = new StringBuilder();
					rechargeOperationDetails.append(UiUtils.formatMoney(operation.userPreviousBalance, operation.userCurrency))
					.append(" + ")
					.append(UiUtils.formatMoney(operation.userAmount, operation.userCurrency))
					.append(" = ")
					.append(UiUtils.formatMoney(operation.userPreviousBalance + operation.userAmount, operation.userCurrency));
					aq.id(R.id.operation_details).text(rechargeOperationDetails.toString());
				}
				break;
			case QueryOperationListResponse.SERVICE_CHARGE:
				imageResourceId = R.drawable.img_charge;
				operationLayout = (LinearLayout) root.findViewById(R.id.charge_operation);
				aq = new AQuery(operationLayout);
				// Same previous + amount = total line as refunds and recharges; the total is
				// always the sum, so the sign of userAmount decides whether it is below the
				// previous balance.
				if (operation.showPreviousBalance()) {
					StringBuilder chargeOperationDetails = new StringBuilder();
					chargeOperationDetails.append(UiUtils.formatMoney(operation.userPreviousBalance, operation.userCurrency))
					.append(" + ")
					.append(UiUtils.formatMoney(operation.userAmount, operation.userCurrency))
					.append(" = ")
					.append(UiUtils.formatMoney(operation.userPreviousBalance + operation.userAmount, operation.userCurrency));
					aq.id(R.id.operation_details).text(chargeOperationDetails.toString());
				}
				break;
			case QueryOperationListResponse.OPERATION_DISCOUNT:
				imageResourceId = R.drawable.img_discount;
				operationLayout = (LinearLayout) root.findViewById(R.id.discount_operation);
				aq = new AQuery(operationLayout);
				if (operation.showPreviousBalance()) {
					StringBuilder discountOperationDetails = new StringBuilder();
					discountOperationDetails.append(UiUtils.formatMoney(operation.userPreviousBalance, operation.userCurrency))
					.append(" + ")
					.append(UiUtils.formatMoney(operation.userAmount, operation.userCurrency))
					.append(" = ")
					.append(UiUtils.formatMoney(operation.userPreviousBalance + operation.userAmount, operation.userCurrency));
					aq.id(R.id.operation_details).text(discountOperationDetails.toString());
				}
				break;
			}
			// The icon and the amount are set last, through whichever sub-layout query the switch
			// selected, so they land in that operation's own views; a fine's amount is already set.
			aq.id(R.id.operation_icon).image(imageResourceId.intValue());
			if (operation.operationType != QueryOperationListResponse.FINE_OPERATION) {
				aq.id(R.id.amount).text(UiUtils.formatMoney(operation.userAmount, operation.userCurrency));
			}
			// Removing the children detaches the chosen sub-layout from root; without this,
			// addView would throw because a view can have only one parent.
			root.removeAllViews();
			listItem.addView(operationLayout);
			return listItem;
		}
	}
}
