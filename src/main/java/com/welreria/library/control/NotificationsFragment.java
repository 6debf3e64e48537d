/*
 * Loads the user's data from the server when the view is created, saves it into the UserModel
 * singleton and lists its messages. A tapped row's fine number, together with the city id from the
 * saved user info, goes to queryFinePaymentQuantity. Whatever response comes back opens
 * TicketSummaryFragment. The adapter field is set when the list is filled and is read by the click
 * listener, so clicks only work after a successful load.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryFinePaymentQuantityResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.UpdateInfoQueryResponse;
import com.welreria.library.model.UserMessage;
import com.welreria.library.model.UserModel;

import java.util.List;

/**
 * Shows the user's messages; selecting one queries the payment quantity of
 * its fine.
 */
public class NotificationsFragment extends Fragment {

	private static final String TAG = "NotificationsFragment";

	private AQuery aq;
	private IntegraApiClient client;
	private NotificationsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_notifications, null);
		aq = new AQuery(v);
		client = new IntegraApiClient(aq.getContext());
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);
		// The request starts as soon as the view exists; the list stays empty until the response
		// arrives.
		updateUserMessages();
		return v;
	}

	private void updateUserMessages() {
		String message = getString(R.string.pt_summary_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				message, true, false);

		client.updateInfoQuery(new IntegraApiClient.ApiCallback<UpdateInfoQueryResponse>() {
			@Override
			public void callback(UpdateInfoQueryResponse result) {

				// Only an OK result saves the info and fills the list. Other codes and network
				// errors just close the dialog without any message.
				if (result.result == ResultCode.OK) {
					UserModel.single().saveUserInfo(result);
					fillUserMessages( result.getUserMessages());
				}
				aq.dismiss(pd);
			}

			@Override
			public void error() {
				aq.dismiss(pd);
			}
		});
	}

	private void fillUserMessages(List<UserMessage> userMessages) {
		// A null list leaves both the adapter and the click listener unbound, so the empty list
		// cannot be clicked.
		if(userMessages != null){
			adapter = new NotificationsAdapter(getActivity(), userMessages);
			aq.id(R.id.list_notifications).adapter(adapter).itemClicked(listener);
		}
	}
	/**
	 * Reads the clicked message from the adapter field, which fillUserMessages assigns before it
	 * binds this listener.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			UserMessage userMessage = adapter.getItem(position);
			// The city id comes from the user info that updateUserMessages saved.
			doRequest(userMessage.getFineNumber(), UserModel.single().getUserInfo().getIntCityId());
		}
	};

	private void doRequest(final String ticketNumber, int cityId) {
		String message = getString(R.string.pt_summary_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				message, true, false);
		client.queryFinePaymentQuantity(ticketNumber, cityId,
				new IntegraApiClient.ApiCallback<QueryFinePaymentQuantityResponse>() {

					@Override
					public void callback(QueryFinePaymentQuantityResponse result) {
						// The result code is not checked here. The whole response and its code are
						// passed on to TicketSummaryFragment for every response.
						aq.dismiss(pd);
						Fragment fg = new TicketSummaryFragment();
						fg.setArguments(TicketSummaryFragment.fillArgs(
								ticketNumber, result, result.result));
						((FragmentsSwitcher) getActivity())
								.switchFragment(fg);
					}

					@Override
					public void error() {
						// On a network failure the user stays on this list with a toast.
						reportError(R.string.error_server);
						aq.dismiss(pd);
					}
				});
	}

	private void reportError(int errorId) {
		Toast.makeText(getActivity(), errorId, Toast.LENGTH_LONG).show();
	}

	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_back) {
				((FragmentsSwitcher) getActivity()).back();
			}
		}
	};

	/**
	 * Passes 0 as the row layout because getView inflates li_user_message itself.
	 */
	private class NotificationsAdapter extends ArrayAdapter<UserMessage> {

		private NotificationsAdapter(Context context, List<UserMessage> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UserMessage userMessage = getItem(position);

			convertView = aq.inflate(convertView, R.layout.li_user_message,
					parent);

			// Points the fragment's shared AQuery at this row so that the following id lookups
			// find the row's own views.
			aq.recycle(convertView);

			aq.id(R.id.plate_number).text(userMessage.getLicensePlate());
			aq.id(R.id.money).text(
					UiUtils.formatMoney(userMessage.getQuantity(),
					userMessage.currency != null ? userMessage.currency:UserModel.single().getUserInfo().getCityCurrency()));

			aq.id(R.id.text_time).text(
					UiUtils.formatTimeDate(userMessage.getLimit()));

			return convertView;
		}
	}

}
