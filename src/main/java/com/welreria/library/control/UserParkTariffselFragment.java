/*
 * Shows the tariff choices for one parking zone and plate number, which arrive as arguments.
 * onCreateView shows a progress view, reads the arguments and asks the API for tariffs. The
 * callback either fills the list or shows an error panel. When exactly one tariff comes back the
 * list is skipped: a flag is set and onResume is called, which then opens the time screen for that
 * tariff, or steps back again when the user arrived here by going back. A tariff that is tapped or
 * chosen this way is passed on with its description, which is looked up in the stored response.
 */
package com.welreria.library.control;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryParkingTariffsResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.utils.Log;

import java.util.List;

/**
 * фрагмент "Выберите тариф"
 *
 */
public class UserParkTariffselFragment extends Fragment {

	private static final String TAG = "UserParkTariffselFragment";

	/**
	 * Argument keys. packInfoToBundle writes them and getInfoFromBundle reads them, so both must
	 * use the same strings.
	 */
	private static final String PARAM_ZONE_CODE = "zone_code_param";
	private static final String PARAM_PLATE_NUMBER = "plate_number_param";

	private TariffListAdapter adapter;
	/**
	 * Set only on an OK response, and tariffSelected looks up descriptions here, so no tariff can
	 * be selected before the query succeeds.
	 */
	private QueryParkingTariffsResponse.Tariffs respTariffs;
	private List<QueryParkingTariffsResponse.Tariff> tariffs;
	private long zoneCode;
	private String plateNumber;

	private AQuery aq;
	private ListView tariffList;
	private ViewSwitcher switcher;

	/**
	 * Carries the id of the single tariff from fillTariffList to onResume. It is set only on the
	 * forward path.
	 */
	private int tariffId;

	/**
	 * Indices of the ViewSwitcher children. They must match the order of the children in
	 * fr_user_park_tariffsel.
	 */
	private static final int SWITCHER_CHILD_LAYOUT = 0;
	private static final int SWITCHER_CHILD_PROGRESS = 1;


	/**
	 * Set by fillTariffList when there is one tariff. onResume clears it before acting, so the
	 * automatic step runs once.
	 */
	private boolean nonStandardOperationFlag = false;

	/**
	 * return info to bundle
	 * @param zoneCode zone code
	 * @param plateNumber plate number
	 */
	public static Bundle packInfoToBundle(long zoneCode, String plateNumber) {
		Bundle args = new Bundle();
		args.putLong(PARAM_ZONE_CODE, zoneCode);
		args.putString(PARAM_PLATE_NUMBER, plateNumber);
		return args;
	}

	/**
	 * take info from bundle
	 */
	private void getInfoFromBundle(Bundle args) {
		// With null arguments, zoneCode stays 0 and plateNumber stays null, and these values are
		// still sent to the tariff query.
		if (args != null) {
			zoneCode = args.getLong(PARAM_ZONE_CODE);
			plateNumber = args.getString(PARAM_PLATE_NUMBER);
		}
	}

	private void showError(int messageResId) {
		// Goes back to the layout child, which replaces the progress view, then swaps the list for
		// the error panel. btn2 is turned into a menu button.
		switcher.setDisplayedChild(SWITCHER_CHILD_LAYOUT);
		aq.id(R.id.lv_tarifs).gone();
		aq.id(R.id.lt_error).visible();
		aq.id(R.id.text_error).text(messageResId);
		aq.id(R.id.btn2).text(R.string.menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentsSwitcher) getActivity()).openMenu();
			}
		});
        aq.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentsSwitcher)getActivity()).back();
            }
        });
	}

	/**
	 * fill TariffList
	 */
	private void fillTariffList(List<QueryParkingTariffsResponse.Tariff> list) {
		// One tariff reached by moving forward: keep its id and go on through onResume. For
		// example, a single tariff with id 7 leads to tariffSelected(7). An empty list falls
		// through to the adapter branch and shows an empty list.
		if (list.size() == 1 && !((HomeActivity) getActivity()).backIsLastOperation()) {
			tariffId = list.get(0).id;
			nonStandardOperationFlag = true;
			onResume();
		} else if (list.size() == 1) {
			nonStandardOperationFlag = true;
			onResume();
		} else{
			// The adapter also serves as the click listener, so a tap goes to its onItemClick.
			adapter = new TariffListAdapter(getActivity(), list);
			tariffList.setAdapter(adapter);
			tariffList.setOnItemClickListener(adapter);
			switcher.setDisplayedChild(SWITCHER_CHILD_LAYOUT);
		}
	}

	/**
	 * Here we inflate our layout Switcher
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup tersel_container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fr_user_park_tariffsel, null);
		aq = new AQuery(view);

		aq.id(R.id.btn_back).clicked(bottomButtonsListener);

		tariffList = (ListView) aq.id(R.id.lv_tarifs).getView();

		switcher = (ViewSwitcher) aq.id(R.id.switcher).getView();
		// The spinner stays up until the query callback calls fillTariffList or showError.
		switcher.setDisplayedChild(SWITCHER_CHILD_PROGRESS);

		// Must run before queryParkingTariffs, which sends plateNumber and zoneCode with the
		// request.
		getInfoFromBundle(getArguments());
		queryParkingTariffs();

		return view;
	}

	/**
	 * skips the tariff selection when there is just one tariff
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(nonStandardOperationFlag){

			nonStandardOperationFlag = false;

			if(((HomeActivity) getActivity()).backIsLastOperation()){

				((FragmentsSwitcher)getActivity()).back();

				// Убираем отображение тарифа из схемы парковки
				getView().setVisibility(View.GONE);

			} else {
				tariffSelected(tariffId);
			}
		}
	}

	/**
	 * query parking tariffs
	 */
	private void queryParkingTariffs() {
		IntegraApiClient client = new IntegraApiClient(getActivity());
		client.queryParkingTariffs(new IntegraApiClient.ApiCallback<QueryParkingTariffsResponse>() {
			@Override
			public void callback(QueryParkingTariffsResponse response) {

				if (response.resultCode == ResultCode.OK) {

					respTariffs = response.tariffs;

					tariffs = respTariffs.tariffsList;

					fillTariffList(tariffs);

				} else {
					// The invalid-input code is replaced by -28 before the lookup, so this case
					// shows whatever message UiUtils maps to -28.
					if (response.resultCode == ResultCode.ERROR_INVALID_INPUT_PARAMETER) {
						response.resultCode = -28;
					}
					int messageResId = UiUtils.getErrorMessageId(response.resultCode);
					showError(messageResId);
				}
			}

			@Override
			public void error() {
				// A transport failure has no result code, so the general server error is shown.
				showError(R.string.error_server);
			}
		}, plateNumber, zoneCode);
	}

	/**
	 * initiate OnClickListener for back button
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_back) {
                ((FragmentsSwitcher)getActivity()).back();
			}
		}
	};

	/**
	 * this is internal adapter Notes: after Click we start Time Fragment
	 */
	private class TariffListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private Context context;
		private TextView selectedView;
		private List<QueryParkingTariffsResponse.Tariff> tariffsList;
		/**
		 * Resolved when the adapter is built, which requires the fragment to be attached.
		 */
		private int blueColor = getResources().getColor(R.color.text_dark_blue);

		public TariffListAdapter(Context applicationContext, List<QueryParkingTariffsResponse.Tariff> object) {
			this.context = applicationContext;
			this.tariffsList = object;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and does not reuse convertView.
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.tariff_list_item, null);

			TextView tv = (TextView) view.findViewById(R.id.tariff_name);
			tv.setText(tariffsList.get(position).desc);
			return view;
		}

		@Override
		public int getCount() {

			return tariffsList.size();
		}

		@Override
		public Object getItem(int position) {

			return (Object) tariffsList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Returning the tariff id here means onItemClick receives the tariff id, not the row
			// position, and passes it to tariffSelected.
			return (long) tariffsList.get(position).id;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			selectedView = (TextView) view.findViewById(R.id.tariff_name);
			selectedView.setTextColor(blueColor);
			tariffSelected((int) id);

		}

	}

	private void tariffSelected(int id) {

		// The id comes from the same tariff list that respTariffs holds, so the lookup is expected
		// to find it.
		String tariffDesc = respTariffs.getTariffById(id).desc;
		int i = respTariffs.getTariffById(id).id;

		Log.d(TAG, "Tariff Desc: " + tariffDesc);
		Log.d(TAG, "Tariff Id: " + Integer.toString(i));

		// The zone code and tariff id are converted to strings because
		// UserParkTimeFragment.fillArgs takes strings.
		UserParkTimeFragment fr = new UserParkTimeFragment();
		// fill all parameters
		fr.setArguments(UserParkTimeFragment.fillArgs(plateNumber, String.valueOf(zoneCode), String.valueOf(id),
				tariffDesc));
		((FragmentsSwitcher)getActivity()).switchFragment(fr);
	}
}
