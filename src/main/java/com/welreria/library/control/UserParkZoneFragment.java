/*
 * Offers ways to choose a parking zone as menu items: space number, zone and sector list, QR scan,
 * map, current location and favorite location. Items are removed according to app configuration
 * and according to what the location and the cached city data provide. onCreateView obtains a
 * location, or asks the user to enable location, and both paths end in launchQueryCity, which
 * fills or removes the location items and shows the menu. When the city has only one zone with at
 * most one subzone, or the menu has at most one item, nonStandardOperationFlag makes onResume skip
 * the menu. jumpOnFragment turns a menu item id into the next screen, and a QR result comes back
 * through onActivityResult.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.SessionManager;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.GeomUtils;
import com.welreria.library.utils.Log;
import com.welreria.library.view.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment "Select a parking zone"
 * 
 */
public class UserParkZoneFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Argument key shared by packInfoToBundle and parseInfoFromBundle.
	 */
	private static final String PARAM_PLATE_NUMBER = "plateNumberparam";

    /**
     * onActivityResult compares against a literal 0, not this constant, so the two must be changed
     * together.
     */
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 0;

	private final static String TAG = "UserParkZoneFragment";

	private String selectedPlateNumber;
	private LocationManager locationManager;
    /**
     * Zone ids set by launchQueryCity, then passed as the zone code to the tariff screen.
     */
    private Integer favoriteLocation;
    private Integer currentLocation;
    private Location location;
    /**
     * Replaced on every launchQueryCity call whose city data is OK.
     */
    private List<QueryCityResponse.Zone> allZonesSectorsList; //All zones and sectors.

    private MenuAdapter menuAdapter;
    private AQuery aq;
    private Activity activity;

    /**
     * set when the menu has to be skipped on resume
     */
    private boolean nonStandardOperationFlag = false;

	/**
	 * Leaves menuAdapter null. onCreateView builds it in that case.
	 */
	public UserParkZoneFragment(){
	}


    /**
     * This constructor builds the menu adapter, which displayMenu needs; onCreateView builds it for
     * a fragment made with the no-argument constructor.
     */
    public UserParkZoneFragment(final Activity act){
        activity = act;
        createMenuAdapter(act.getApplicationContext());
    }

    /**
     * create Bundle from plate number
     * @param plNumber - The plate number which we will use to this program.
     */
	public static Bundle packInfoToBundle(final String plNumber){
		
		Bundle args = new Bundle();
		args.putString(PARAM_PLATE_NUMBER, plNumber);
		return args;
	}

    /**
     * pareser info and use it
     * @param args - args
     */
	public void parseInfoFromBundle(final Bundle args){
		
    	// Null arguments keep the previously parsed plate number.
    	if(args!=null){
        	selectedPlateNumber = args.getString(PARAM_PLATE_NUMBER);
        }
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup selectedZone, final Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fr_user_park_zone, null);
        // The host activity is stored again each time the view is created. jumpOnFragment uses
        // this field for several of its branches.
        activity = getActivity();
        // Built only once. Items removed on an earlier pass, such as the current or favorite
        // location, stay removed when the view is recreated.
        if (menuAdapter == null) {
            createMenuAdapter(activity.getApplicationContext());
        }

		aq = new AQuery(fragmentView);
        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
		// A new LocationManager is created for each view, and onDestroyView stops it.
		locationManager = new LocationManager(getActivity());

		if (locationManager.isLocationSettingsEnabled()){
			getCurrentLocation();
		} else {
            locationNotAvailable();
		}
		
		return fragmentView;
	}

	/**
	 * jump over if in menu we have just one item
	 */
	@Override
	public void onResume() {
		super.onResume();

        // The flag is set by launchQueryCity and is acted on at most once per setting.
        if(nonStandardOperationFlag){

            nonStandardOperationFlag = false;

            if(((HomeActivity) getActivity()).backIsLastOperation()){

                ((FragmentsSwitcher)getActivity()).back();

                // Убираем отображение зоны в схеме парковки
                getView().setVisibility(View.GONE);

            } else {
                // This always opens the zone and sector screen, whichever single item is left.
                jumpOnFragment(R.id.parking_zone);
            }
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A location request still open when the screen is left is dropped with it.
		locationManager.stop();
	}

	/**
	 * Внутренний метод для получения текушего местоположения пользователя.
	 */
	private void getCurrentLocation() {
		// Tries sources in order: the last cached location, then a network request, then a GPS
		// request, and otherwise continues with no location. Each listener stops the manager after
		// its first fix, so launchQueryCity runs once for each request.
		location = locationManager.getLastUsedLocation();
		if (location == null) {
			if (locationManager.isNetworkEnabled()) {
				locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
					@Override
					public void onLocationUpdated(Location location) {
					    UserParkZoneFragment.this.locationManager.stop();
					    UserParkZoneFragment.this.launchQueryCity(location);
					}
				});
			} else if (locationManager.isGpsEnabled()) {
				locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
					@Override
					public void onLocationUpdated(Location location) {
					    UserParkZoneFragment.this.locationManager.stop();
					    UserParkZoneFragment.this.launchQueryCity(location);
					}
				}, 5000);
			} else {
			    // A null location makes launchQueryCity remove the current-location item.
			    UserParkZoneFragment.this.launchQueryCity(null);
			}
		} else {
		    UserParkZoneFragment.this.launchQueryCity(location);
		}
	}

	private void locationNotAvailable(){
		// The dialog cannot be dismissed without a choice. Settings comes back through
		// onActivityResult with code 0, which retries the location; Cancel continues without one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ul_dialog_title);
		builder.setCancelable(false).setPositiveButton(R.string.ul_dialog_go_to_settings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent locSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Keeps the settings activity out of the back stack once the user leaves
						// it.
						locSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivityForResult(locSettings, LOCATION_SETTINGS_REQUEST_CODE);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
                UserParkZoneFragment.this.launchQueryCity(null);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void setupMenuItems(){
		// Shows the list and hides the spinner. A click is handled by this fragment's onItemClick.
		aq.id(R.id.list_menu).visible().adapter(menuAdapter).itemClicked(this);
		aq.id(R.id.progressBar).gone();
	}

    /* Marks found zone or sector in menu. */
    private void launchQueryCity(final Location location) {

        // City data is read from the CityDataSaver cache, not fetched. If there is none, the
        // session is signed out and the menu is never set up.
        QueryCityResponse response = CityDataSaver.getInstance().getCityData();
        if (response == null) {
            SessionManager.single().signOut();
        } else {
            if (response.result == ResultCode.OK && response.zoneGIS.zones!=null){

                allZonesSectorsList = response.getZones();

                // установливаем флаг на выход из фрагмента, если лист зон == 1 и лист субзон <= 1
                if (allZonesSectorsList.size()==1
                        && (allZonesSectorsList.get(0).getSubzones()==null
                        || allZonesSectorsList.get(0).getSubzones().size()<=1)){

                    // Example: one zone whose subzones are null or hold a single entry. There is
                    // nothing to choose, so the menu is not filled and the flag is set instead.
                    nonStandardOperationFlag = true;

                } else {

                    // determine current location
                    if(location != null) {
                        // The detected id is looked up both as a subzone's parent zone and as a
                        // subzone. The item is kept if either lookup finds something, and the
                        // missing part is left blank.
                        Integer currentLocID = GeomUtils.detectZoneByLocation(response, location);
                        if(currentLocID != null) {
                            this.currentLocation = currentLocID;
                            QueryCityResponse.Zone z = response.zoneTar.getZoneBySubzoneId(currentLocID);
                            QueryCityResponse.Zone sz = response.zoneTar.getSubZoneById(currentLocID);
                            if(z != null || sz != null) {
                                fillMenuCurrentFavorite(R.id.parking_location_current, z, sz);
                            } else {
                                removeMenuItem(R.id.parking_location_current);
                            }
                        } else {
                            removeMenuItem(R.id.parking_location_current);
                        }
                    } else {
                        removeMenuItem(R.id.parking_location_current);
                    }

                    // get favorite location
                    if (response.favoriteLocation != null) {
                        // Unlike the current location, the favorite lookups are not checked for
                        // null. Any part that is not found becomes the blank placeholder.
                        this.favoriteLocation = response.favoriteLocation;
                        fillMenuCurrentFavorite(R.id.parking_location_favorite,
                                response.zoneTar.getZoneBySubzoneId(this.favoriteLocation),
                                response.zoneTar.getSubZoneById(this.favoriteLocation));
                    } else {
                        removeMenuItem(R.id.parking_location_favorite);
                    }

                    // Counted after every removal. For example, if configuration leaves only
                    // parking_zone and there is neither a location nor a favorite, the count is 1
                    // and the flag is set in place of the menu.
                    if(menuAdapter.getCount() > 1) {
                        setupMenuItems();
                    } else { // если элементов меню <=1 - переходим на следующий фрагмент
                        nonStandardOperationFlag = true;
                    }
                }
                // A location that comes after onResume has run acts on the flag at once.
                if (nonStandardOperationFlag && isResumed()) {
                    onResume();
                }

            } else {

                // On a failed result or missing zones, the location-based items are dropped but
                // the menu is still shown, so the manual methods stay available.
                Toast.makeText(getActivity(), R.string.upzz_toast_network_error, Toast.LENGTH_LONG).show();

                removeMenuItem(R.id.parking_location_current);
                removeMenuItem(R.id.parking_location_favorite);

                setupMenuItems();
            }
        }
    }

    /* Сформировать элемент меню для избранного или текущего местоположения (исходя из входных зоны и сектора). */
    private void fillMenuCurrentFavorite(final Integer location, final QueryCityResponse.Zone z, final QueryCityResponse.Zone sz) {
        // Always builds two entries, the zone description and then the subzone description, with "
        // " standing in for either one that is missing.
        ArrayList<String> elements = new ArrayList<String>();
        String desc = " ";
        if(z != null) {
            elements.add(z.getZoneDescription());
        } else {
            elements.add(desc);
        }
        if(sz != null) {
            elements.add(sz.getZoneDescription());
        } else {
            elements.add(desc);
        }
        menuAdapter.setViewElements(location, elements);
    }

	private void createMenuAdapter(Context cont) {
        // The menu is built from the user_park_zone menu resource, then pruned by the
        // configuration flags.
        menuAdapter = new MenuAdapter(cont, R.menu.user_park_zone);
        AppConfigurationManager.AppConfiguration config = AppConfigurationManager.getInstance().getConfiguration();
        if(!config.isZoneBySpaceEnabled()){
            removeMenuItem(R.id.parking_space_number);
        }
        if(!config.isZoneByZAndSEnabled()){
			removeMenuItem(R.id.parking_zone);
        }
        if(!config.isZoneByQREnabled()){
            removeMenuItem(R.id.parking_qr);
        }
        if(!config.isZoneByMAPEnabled()){
            removeMenuItem(R.id.parking_map);
        }
    }
	
	private void removeMenuItem(int id){
		menuAdapter.removeItemById(id);
	}

    /**
	 * @return
	 * 		true if menu contains more, then one item, 
	 * 		false - contains just one item and jump to the first
	 */
	public boolean displayMenu(){
		boolean display = true;
		// With a single item, jumps straight to its screen and returns false. This needs
		// menuAdapter, which only the Activity constructor builds before the view exists.
		if(menuAdapter.getCount() == 1){
			jumpOnFragment(menuAdapter.getItem(0).getItemId());
			display = false;
		}
		return display;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter supplies the menu item id as the row id, so it matches the R.id values in
		// jumpOnFragment.
		jumpOnFragment((int)id);
	}

	private void jumpOnFragment(int id){
		// The plate number is read from the arguments again on every jump.
		parseInfoFromBundle(getArguments());
		if(id == R.id.parking_space_number){
			UserParkZoneSpaceFragment fr = new UserParkZoneSpaceFragment();
			fr.setArguments(UserParkZoneSpaceFragment.packInfoToBundle(this.selectedPlateNumber));
			((FragmentsSwitcher)activity).switchFragment(fr);
			
		} else if(id == R.id.parking_zone){
			UserParkZoneZonesectorFragment fr = new UserParkZoneZonesectorFragment();
			fr.setArguments(UserParkZoneZonesectorFragment.packInfoToBundle(selectedPlateNumber));
			((FragmentsSwitcher)activity).switchFragment(fr);
			
		} else if(id == R.id.parking_qr){
			Intent launch = new Intent(getActivity(), QRScanActivity.class);
	        launch.setAction("scan_parking_code");
	        // Request code 3 is the one onActivityResult treats as a QR result.
	        startActivityForResult(launch, 3);
			
		} else if(id == R.id.parking_map){
			
			// The map needs Google Play services. Otherwise the library's error dialog is shown
			// and the user stays here.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			if (resultCode == ConnectionResult.SUCCESS) {
				UserParkMapFragment fr = new UserParkMapFragment();
				fr.setArguments(UserParkMapFragment.packInfoToBundle(selectedPlateNumber));
				((FragmentsSwitcher)activity).switchFragment(fr);
			} else {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
				errorDialog.show();
			}
		} else if(id == R.id.parking_location_current) {
			UserParkTariffselFragment fr = new UserParkTariffselFragment();
			fr.setArguments(UserParkTariffselFragment.packInfoToBundle(currentLocation, selectedPlateNumber));
			((FragmentsSwitcher)getActivity()).switchFragment(fr);
			
		} else if(id == R.id.parking_location_favorite) {
			UserParkTariffselFragment fr = new UserParkTariffselFragment();
			fr.setArguments(UserParkTariffselFragment.packInfoToBundle(favoriteLocation, selectedPlateNumber));
			((FragmentsSwitcher)getActivity()).switchFragment(fr);
			
		} else {
			Toast.makeText(getActivity(), "default", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Handled before the result-code check, so returning from location settings retries the
		// location whatever the result was.
		if (requestCode == 0) {
			getCurrentLocation();
        } else if (!(resultCode == Activity.RESULT_OK)) {
            Log.w(TAG, "Activity with code " + requestCode + " returned " + resultCode);
        } else if (requestCode == 3) {
            try {
                long selectedZone = Long.parseLong(data.getStringExtra("extra_scanned_data"));
                UserParkTariffselFragment fr = new UserParkTariffselFragment();
                fr.setArguments(UserParkTariffselFragment.packInfoToBundle(selectedZone, selectedPlateNumber));
                ((FragmentsSwitcher)getActivity()).switchFragment(fr);
            } catch (NumberFormatException ex) {
                Log.e(TAG, android.util.Log.getStackTraceString(ex));
            }
        }
	}

    /**
	 * initiate OnClickListener for bottom buttons
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                ((FragmentsSwitcher)getActivity()).back();
            }
		}
	};
}
