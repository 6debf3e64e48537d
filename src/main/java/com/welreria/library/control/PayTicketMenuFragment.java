/*
 * Builds the payment menu from R.menu.pay_ticket_menu and drops each entry that the app
 * configuration disables. The fine-number entry switches to TicketNumberFragment. The QR entry
 * starts QRScanActivity for a result. A successful scan returns here through onActivityResult, and
 * its text is sent to queryFinePaymentQuantity with the user's city id. Every response then opens
 * TicketSummaryFragment.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.R;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryFinePaymentQuantityResponse;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;
import com.welreria.library.view.MenuAdapter;

/**
 * Menu navigation for ticket payment which contains two options a)By QR-code
 * b)By entering ticket fine number explicitly
 * 
 */
public class PayTicketMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "PayTicketMenuFragment";

	private AQuery aq;
	/**
	 * Created in onCreateView and used later by doRequest once a scan result arrives.
	 */
	IntegraApiClient client;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater
				.inflate(R.layout.fr_pay_ticket_menu, null);

		client = new IntegraApiClient(fragmentView.getContext());
		aq = new AQuery(fragmentView);
		(aq.id(R.id.list_menu).adapter(getMenuAdapter(fragmentView.getContext()))).itemClicked(this);
		// Bind bottom main menu buttons
		aq.id(R.id.btn_menu).clicked(bottomButtonsListener);
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);

		return fragmentView;
	}

	private MenuAdapter getMenuAdapter(Context context){
		// Each disabled option is removed separately; with both disabled, the menu is empty.
		MenuAdapter menuAdapter = new MenuAdapter(context, R.menu.pay_ticket_menu);
		AppConfigurationManager.AppConfiguration cfg = AppConfigurationManager.getInstance().getConfiguration();
		if (!cfg.isTickNumEnabled())
			menuAdapter.removeItemById(R.id.fine_number);
		if (!cfg.isTickQREnabled())
			menuAdapter.removeItemById(R.id.qr_barcode);
		return menuAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Matched on the row id against the menu item ids rather than on position, since removed
		// entries shift positions.
		if(id == R.id.fine_number){
			((FragmentsSwitcher) getActivity())
					.switchFragment(new TicketNumberFragment());
		} else if (id == R.id.qr_barcode){
			Intent intent = new Intent(getActivity(), QRScanActivity.class);
			intent.setAction("scan_ticket");
			// Request code 1 must match the check in onActivityResult. Starting from the fragment
			// routes the result back to this fragment.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled scan, is only logged. An OK result with another
		// request code is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1) {
				// The scanned text from the extra_scanned_data extra is used directly as the
				// ticket number.
				doRequest(data.getStringExtra("extra_scanned_data"), 
						UserModel.single().getUserInfo().getIntCityId());
			}
			break;
		default:
			Log.w(TAG, "Activity with code " + requestCode + " returned "
					+ resultCode);
			break;
		}
	}

    private void doRequest(final String ticketNumber, int cityId) {
        String message = getString(R.string.pt_summary_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "",
                message, true, false);
        client.queryFinePaymentQuantity(ticketNumber, cityId,
                new IntegraApiClient.ApiCallback<QueryFinePaymentQuantityResponse>() {

                    @Override
                    public void callback(QueryFinePaymentQuantityResponse result) {
                        // The result code is not checked here. The response and its code go
                        // straight to TicketSummaryFragment for every response.
                        aq.dismiss(pd);
                        Fragment fg = new TicketSummaryFragment();
                        fg.setArguments(TicketSummaryFragment.fillArgs(ticketNumber, result, result.result));
                        ((FragmentsSwitcher) getActivity()).switchFragment(fg);
                    }

                    @Override
                    public void error() {
                        // On a network failure the menu stays open with a toast.
                        reportError(R.string.error_server);
                        aq.dismiss(pd);
                    }
                });
	}

    /**
     * Shows a long toast with the given string resource.
     */
    private void reportError(int errorId) {
        Toast.makeText(getActivity(), errorId, Toast.LENGTH_LONG).show();
    }

	/**
	 * Common click listener for the bottom menu buttons
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Context context = v.getContext();
			int id = v.getId();
			if (id == R.id.btn_menu) {
				Toast.makeText(context, "Menu TODO", Toast.LENGTH_LONG).show();
			} else if (id == R.id.btn_back) {
				((FragmentsSwitcher) getActivity()).back();
			}

		}
	};

}
