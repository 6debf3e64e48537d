/*
 * Shows a menu of recharge options built from the recharge menu resource, with entries removed
 * when the app configuration turns off QR, amount or code recharge. Picking an entry either
 * switches the hosting activity, cast to FragmentsSwitcher, to the card-amount or code fragment,
 * or starts QRScanActivity for a result. A scanned code that comes back through onActivityResult
 * is sent to the API client's queryRecharge, and the response is passed to
 * UserRechargeSummaryFragment through its arguments. The adapter is built either by the
 * activity-taking constructor or lazily when the view is first created, and displayMenu reads the
 * field directly, so it expects the adapter to exist already.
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
import com.welreria.library.api.QueryRechargeResponse;
import com.welreria.library.utils.Log;
import com.welreria.library.view.MenuAdapter;

public class UserRechargeFragment extends Fragment implements AdapterView.OnItemClickListener  {
	private static final String TAG = "UserRechargeFragment";
	/**
	 * Set by the activity-taking constructor and replaced with getActivity() on each onCreateView;
	 * jumpOnFragment casts it to FragmentsSwitcher.
	 */
	private Activity activity;
	private AQuery aq;
	private IntegraApiClient client;
	/**
	 * Built once and then reused; it stays null until the activity constructor or the first
	 * getMenuAdapter call creates it.
	 */
	private MenuAdapter menuAdapter;
	/** Default Constructor */
	public UserRechargeFragment() {	}
	/**
	 * Lazy builder used by onCreateView; when the no-argument constructor was used, activity has
	 * already been set from getActivity() by the time this runs, so the adapter gets a real
	 * context.
	 */
	private MenuAdapter getMenuAdapter() {
		if (menuAdapter == null) {
			createMenuAdapter(activity);
		}
		return menuAdapter;
	}
	/**
	 * Builds the adapter at once from the application context, so displayMenu can be called before
	 * any view exists.
	 */
	public UserRechargeFragment(Activity activity) {
		this.activity = activity;
		createMenuAdapter(activity.getApplicationContext());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_user_recharge,
				null);
		// Must run before getMenuAdapter, because the lazy path passes this field as the adapter's
		// context.
		activity = getActivity();
		
		aq = new AQuery(fragmentView);
		// doRequest uses this client, so a scan result can only be handled after this view has
		// been created.
		client = new IntegraApiClient(aq.getContext());
		
		
		// Row clicks reach onItemClick, which passes the row id to jumpOnFragment and expects it
		// to equal the menu item id.
		aq.id(R.id.list_menu).adapter(getMenuAdapter()).itemClicked(this);	
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);
		return fragmentView;
	}
	/**
	 * Each option is dropped when its configuration flag is off. With all three off the adapter is
	 * empty, and with one left displayMenu may skip the menu.
	 */
	private void createMenuAdapter(Context context) {
		menuAdapter = new MenuAdapter(context, R.menu.recharge);
		AppConfigurationManager.AppConfiguration configuration = AppConfigurationManager.getInstance().getConfiguration();
		if (!configuration.isRechQREnabled())
			menuAdapter.removeItemById(R.id.menu_recharge_with_qr);
		if (!configuration.isRechDefEnabled())
			menuAdapter.removeItemById(R.id.menu_recharge_with_amount);
		if (!configuration.isRechCodeEnabled())
			menuAdapter.removeItemById(R.id.menu_recharge_with_code);
	}
	/**
	 * Method called by user menu. If there's only one recharge option, jumps
	 * directly to such option, otherwise shows menu to user. The QR scan alone is
	 * shown too, since its result comes back to this screen.
	 * 
	 * @return True if menu is displayed to user, false otherwise.
	 */
	public boolean displayMenu() {
		boolean showMenu = true;

		// For example, with only the amount option enabled the count is 1 and the id is not the QR
		// one, so it jumps straight to the card fragment and returns false.
		if (menuAdapter.getCount() == 1 && menuAdapter.getItem(0).getItemId() != R.id.menu_recharge_with_qr) { // only 1 recharge option available
			jumpOnFragment(menuAdapter.getItem(0).getItemId());
			showMenu = false;
		}
		return showMenu;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		jumpOnFragment((int) id);
	}
	/**
	 * An id that matches none of the three options does nothing.
	 */
	private void jumpOnFragment(int menuEntrySelected) {
		if (menuEntrySelected == R.id.menu_recharge_with_qr) {
			startRechargeCodeIntent();
		} else if (menuEntrySelected == R.id.menu_recharge_with_amount) {
			Fragment f = new UserRechargeCcFragment();
			((FragmentsSwitcher) activity).switchFragment(f);
		} else if (menuEntrySelected == R.id.menu_recharge_with_code) {
			((FragmentsSwitcher) activity).switchFragment(new UserRechargeCodeFragment());
		} 
	}

	private void startRechargeCodeIntent() {
		Intent i = new Intent(getActivity(), QRScanActivity.class);
		i.setAction("scan_recharge_code");
		// Request code 2 is the value onActivityResult matches. Calling the fragment's own
		// startActivityForResult routes the result back to this fragment.
		startActivityForResult(i, 2);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed scan is only logged, and the menu stays on screen.
		if (resultCode != Activity.RESULT_OK) {
			Log.w(TAG, "Activity with code " + requestCode
					+ " returned " + resultCode);
			return;
		}
		
		switch (requestCode) {
			case 2:
				// The scanned text is used unchanged as the recharge code.
				String rechargeCode = data.getStringExtra("extra_scanned_data");
				doRequest(rechargeCode);
				break;
		}           
	}
	private void doRequest(final String rechargeCode) {
		String message = getString(R.string.pt_summary_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		// The progress dialog cannot be cancelled by the user, so both callbacks dismiss it.
		client.queryRecharge(2, rechargeCode, new IntegraApiClient.ApiCallback<QueryRechargeResponse>() {
			@Override
			public void callback(QueryRechargeResponse response) {
				aq.dismiss(pd);
				Fragment f = new UserRechargeSummaryFragment();
				f.setArguments(UserRechargeSummaryFragment.fillArgs(rechargeCode, response));
				((FragmentsSwitcher)getActivity()).switchFragment(f);
			}
			@Override
			public void error() {
				// A server error only shows a toast and leaves this menu in place.
				reportError(R.string.error_server);
				aq.dismiss(pd);
			}
		});
	}
	/**
	 * Initialised as a field, so it exists before onCreateView registers it on the back button.
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				((FragmentsSwitcher)getActivity()).back();
			}
		}
	};
	private void reportError(int messageId) {
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
	}
}
