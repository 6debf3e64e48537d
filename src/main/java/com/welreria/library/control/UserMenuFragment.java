/*
 * Builds the user-type menu from the user_menu resource, drops entries whose features the app
 * configuration disables, and routes the chosen entry. The new-user entry switches the host to
 * QuickBasicUserInformationFragment. The registered-user entry first needs a location. If location
 * settings are off, it opens the system location settings and resumes in onActivityResult.
 * Otherwise it uses the last used location or requests a fresh fix, fetches the city list, stores
 * it and switches to UserLoginFragment. The host activity is cast to FragmentsSwitcher for every
 * screen change.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.GetListOfCitiesResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.UserLoginInformationSaver;
import com.welreria.library.view.MenuAdapter;

public class UserMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	@SuppressWarnings("unused")
	private static boolean quick = true;
	private AQuery aq;
	private MenuAdapter menuAdapter;
	/**
	 * Used as the adapter's context and cast to FragmentsSwitcher for navigation. The one-argument
	 * constructor sets it, and onCreateView replaces it with the attached activity.
	 */
	private Activity activity;
	/**
	 * Assigned only in onCreateView, so the registered-user path and every location step rely on
	 * the view having been created first.
	 */
	private com.welreria.library.LocationManager locationManager;
	
	public UserMenuFragment() {
	}
	
	public UserMenuFragment(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Builds the adapter on first use and returns that same instance afterwards, so the
	 * configuration is read only once.
	 */
	private MenuAdapter getMenuAdapter() {
		if (menuAdapter == null){
			createMenuAdapter(activity);
		}
		return menuAdapter;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_user_menu, null);
		activity = getActivity();
		aq = new AQuery(fragmentView);
		locationManager=new LocationManager(getActivity());
		
		// Item clicks come back to onItemClick, which treats the row id as a menu item id.
		aq.id(R.id.list_menu)
		.adapter(getMenuAdapter())
		.itemClicked(this);
		return fragmentView;
	}
	
	/**
	 * Starts from all entries of the menu resource and removes the disabled ones. For example,
	 * with registered users disabled and new users enabled, only the new-user entry is left, and
	 * displayMenu runs it straight away.
	 */
	private void createMenuAdapter(Context context) {
		menuAdapter = new MenuAdapter(context, R.menu.user_menu);
		AppConfigurationManager.AppConfiguration configuration = AppConfigurationManager.getInstance().getConfiguration();
		if (!configuration.isRegisterUserEnabled()) {
			menuAdapter.removeItemById(R.id.menu_registered);
		}
		if (!configuration.isNewUserEnabled()) {
			menuAdapter.removeItemById(R.id.menu_register);
		}
		if (!configuration.isAnonymousUserEnabled()) {
			
		}
	}
	
	/**
	 * When exactly one entry is left, it runs straight away and false is returned so the caller
	 * can skip showing the menu. Otherwise this returns true; so it does for the registered-user
	 * entry alone, which looks up the location from the shown screen.
	 */
	public boolean displayMenu() {
		boolean shouldDisplay = false;
		MenuAdapter menuAdapter = getMenuAdapter();
		if (menuAdapter.getCount() == 1 && menuAdapter.getItem(0).getItemId() != R.id.menu_registered) {
			jumpOnFragment(menuAdapter.getItem(0).getItemId());
		} 
		else {
			shouldDisplay = true;
		}
		return shouldDisplay;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The long row id is narrowed to int and matched against the menu ids. Ids matching
		// neither handled entry do nothing.
		jumpOnFragment((int) id);
	}
	
	private void jumpOnFragment(int menuId) {
		if (menuId == R.id.menu_registered){
			if(locationManager.isLocationSettingsEnabled())
				{
				checkLastLocation();
				}
			else{
				// NO_HISTORY keeps the settings screen out of the back stack. The return is
				// handled by onActivityResult with request code 0.
				Intent callGPSSettingIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    callGPSSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    startActivityForResult(callGPSSettingIntent,0);
				
			}
		}
		else if (menuId == R.id.menu_register){
			((FragmentsSwitcher)activity).switchFragment(new QuickBasicUserInformationFragment());
		}
	}
	
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        checkLastLocation();
	    }
	
		/**
		 * Uses the stored last location first. Without one, it requests a fresh fix when settings
		 * are on; otherwise it requests cities with no location.
		 */
		private void checkLastLocation() {
			Location currentLocation = locationManager.getLastUsedLocation();
			if(currentLocation!=null){
				getListOfCities(currentLocation);	
			}
			else{
				if(locationManager.isLocationSettingsEnabled()){
					getCurrentCoordinates();
				}
				else{
					getListOfCities(null);
				}
			}		
		}
		
		/**
		 * Shows an indeterminate progress dialog that cannot be cancelled, then prefers GPS over
		 * the network provider. Each listener stops updates and dismisses the dialog before the
		 * city lookup.
		 */
		private void getCurrentCoordinates() {
			final String message = getString(R.string.ul_detecting_location);
			final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
			if(locationManager.isGpsEnabled()){
				locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
					
					public void onLocationUpdated(android.location.Location location) {
						locationManager.stop();
						aq.dismiss(pd);
						getListOfCities(location);
					}
				},5000);
			}
			else if(locationManager.isNetworkEnabled()){
				locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
					
					public void onLocationUpdated(android.location.Location location) {
						locationManager.stop();
						aq.dismiss(pd);
						getListOfCities(location);
					}
				});
			}
		}
		
		 /**
		  * The location passed to the API may be null. The progress dialog is dismissed on all
		  * three outcomes: an OK result, any other result, or a network error.
		  */
		 private void getListOfCities(Location location) {
			final String message = getString(R.string.ul_city_configurations);
			final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
			IntegraApiClient client = new IntegraApiClient(getActivity());
			client.getListOfCities(location, new IntegraApiClient.ApiCallback<GetListOfCitiesResponse>() {

				@Override
				public void callback(GetListOfCitiesResponse response) {
					// Only result 1 continues to login; another result is shown. A cityIdByLocation
					// of -1 leaves the saved city selection unchanged.
					if (response.result == ResultCode.OK) {
						aq.dismiss(pd);
						// The cities are stored on the shared UserModel before switching to the
						// login screen.
						UserModel.single().saveCities(response.cities);
						if(response.cityIdByLocation!=-1){
							UserLoginInformationSaver.getInstance().saveUserCitySelection(response.cityIdByLocation);
						}
						
						((FragmentsSwitcher)activity).switchFragment(new UserLoginFragment());
					} else {
						aq.dismiss(pd);
						// The result code is mapped to a string resource for the toast text.
						Toast.makeText(getActivity(), UiUtils.getErrorMessageId(response.result), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void error() {
					aq.dismiss(pd);
					Toast.makeText(getActivity(), R.string.upzz_toast_network_error, Toast.LENGTH_LONG).show();
				}
			});
		}
}
