/*
 * Lets the user place a map marker to choose a parking zone for the plate passed in the arguments.
 * It takes the map from the SupportMapFragment with id mapview and gets a location: the last used
 * one, a fresh fix, or a fix after a trip to the system settings. The camera and a draggable
 * marker are centred on that location. Zone polygons are drawn from cached city data, and the zone
 * or subzone containing the marker is found. Each drag end repeats that search, and confirm is
 * enabled only while a zone is found. Confirm hands the zone id and plate to
 * UserParkTariffselFragment.
 */
package com.welreria.library.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.maps.GeoPoint;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.GeomUtils;
import com.welreria.library.utils.Log;

import java.util.List;

public class UserParkMapFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Bundle key written by packInfoToBundle and read by parseInfoFromBundle.
	 */
	public static final String PARAM_PLATE_NUMBER = "plateNumberparam";
	private AQuery aq;
	private Location currentLocation;
	/**
	 * Marker position in integer microdegrees, used for the point-in-polygon tests. It is set on
	 * each location fix and on each drag end.
	 */
	private GeoPoint currentPoint;
	/**
	 * Zone or subzone id holding the marker, or null when none does.
	 */
	private Integer currentZoneId;
	private GoogleMap map;
	private final String TAG = "UserParkMapFragment";
	private String selectedPlateNumber;
	/**
	 * Null until cached city data loads with an OK result and zones; until then, drag ends skip
	 * zone detection.
	 */
	private QueryCityResponse responseZones;
	private LocationManager locationManager;
	
	public UserParkMapFragment() {
		
	}
	/**
	 * The returned bundle is meant for setArguments, because onCreateView reads the plate back
	 * from getArguments.
	 */
	public  static Bundle packInfoToBundle(String param_plateNumber){
		Bundle packedBundle = new Bundle();
		packedBundle.putString(PARAM_PLATE_NUMBER, param_plateNumber);
		return packedBundle;
		}
	
	public void parseInfoFromBundle(final Bundle mBundle){
		if (mBundle!=null)
			selectedPlateNumber=mBundle.getString(PARAM_PLATE_NUMBER);
		}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.ac_user_park_zone_map, null);
		aq = new AQuery(fragmentView);
		locationManager=new LocationManager(getActivity());	
		// Confirm starts disabled, and only detectZone finding a zone enables it.
		aq.id(R.id.btn_confirm).enabled(false).clicked(this);
		aq.id(R.id.btn_back).clicked(this);
		parseInfoFromBundle(getArguments());
		setUpMap();
		return fragmentView;
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back){
			getActivity().onBackPressed();
		} else if (id == R.id.btn_confirm){
			UserParkTariffselFragment fr=new UserParkTariffselFragment();
			// Confirm is enabled only after detectZone returned a non-null id, so currentZoneId
			// holds that id here.
			fr.setArguments(UserParkTariffselFragment.packInfoToBundle(currentZoneId, selectedPlateNumber));
			
			((FragmentsSwitcher)getActivity()).switchFragment(fr);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(!locationManager.isLocationSettingsEnabled()){
			UserParkMapFragment.this.getActivity().onBackPressed();
		}
		else{
			setUpMap();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the map fragment through the activity's fragment manager, and any exception is
		// only logged. Clearing map afterwards makes setUpMap fetch it again next time.
		try{
			removeMapFragment(getMapFragment());
		}
		catch(Exception e){
			Log.e(TAG, android.util.Log.getStackTraceString(e));
		}
		map = null;
	}
	
	private void removeMapFragment(SupportMapFragment mapFragment){
		if (mapFragment != null){
			getActivity().getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
		}
	}
	
	private SupportMapFragment getMapFragment() {
		return (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview);
	}
	
	/**
	 * Does nothing when no map is available. With location settings off, it opens the settings
	 * screen and continues in onActivityResult.
	 */
	private void setUpMap() {
		if (map == null) {
			SupportMapFragment mapFragment = getMapFragment();
			if (mapFragment != null) {
				map = mapFragment.getMap();
			}
		}
		if (map != null) {
			currentLocation = locationManager.getLastUsedLocation();
			if(currentLocation!=null){
				callWebService(currentLocation);
			}
			else{
				if(locationManager.isLocationSettingsEnabled()){
					getCurrentCoordinates();
				}
				else{
					Intent callGPSSettingIntent = new Intent(
												android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				    callGPSSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				    startActivityForResult(callGPSSettingIntent,0);
				}
			}
		}
	}

	private void configureCurrentMap(LatLng ll) {
		logMarkerPosition(ll);
		// Zoom 17, north-up bearing and a 25 degree tilt.
		final CameraPosition CAM = new CameraPosition.Builder().target(ll)
				.zoom(17).bearing(0).tilt(25).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(CAM));
		// Each call adds one marker. Its drag end updates currentPoint and reruns detectZone.
		map.addMarker(new MarkerOptions().draggable(true).position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pointer)));
		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			
			@Override
			public void onMarkerDragStart(Marker marker) {
			}
			
			@Override
			public void onMarkerDrag(Marker marker) {
			}
			
			@Override
			public void onMarkerDragEnd(Marker marker) {
				LatLng current = marker.getPosition();
				logMarkerPosition(current);
				currentPoint=toGeoPoint(current);
				
				// Before city data has loaded, a drag only moves the point.
				if(responseZones != null && responseZones.zoneGIS.zones != null)
					currentZoneId=detectZone(responseZones.zoneGIS.zones); 
			}
		});
	}
	
	/**
	 * Reads city data from the CityDataSaver cache, not the network. Polygons are drawn first,
	 * then detection sets the label and the confirm state, and then the info dialog is shown. A
	 * non-OK result or a null zone list shows the network error toast instead.
	 */
	private void launchQueryCity() {
		QueryCityResponse response = CityDataSaver.getInstance().getCityData();
		if (response.result == ResultCode.OK && response.zoneGIS.zones != null) {
			responseZones=response;
			drawPolygonsOnMap(responseZones.zoneGIS.zones);
			currentZoneId=detectZone(responseZones.zoneGIS.zones);
			showInfoDialog(R.string.upm_message);
		} else {
			Toast.makeText(getActivity(), R.string.upzz_toast_network_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Zones without points are skipped. The fill colour comes from the tariff zone with the same
	 * id. If that zone is missing or its colour is empty, "#78C0C0C0" is used, a semi-transparent
	 * grey in #AARRGGBB form.
	 */
	private void drawPolygonsOnMap(List<QueryCityResponse.ZoneGis.Zone> zones){
		for(QueryCityResponse.ZoneGis.Zone zone : zones){
			if(zone.points!=null){
				PolygonOptions rectOptions = new PolygonOptions();
				for(QueryCityResponse.ZoneGis.ServerGeoPoint point : zone.points){
					rectOptions.add(new LatLng(point.latitude,point.longitude));
				}
				rectOptions.strokeColor(Color.BLACK);
				rectOptions.strokeWidth(3);
				String color=null;
				if (responseZones.zoneTar.getZoneById(zone.id)!=null)
					color=responseZones.zoneTar.getZoneById(zone.id).getZoneColour();
				if(TextUtils.isEmpty(color)){
					color="#78C0C0C0";
				}
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so zone colours must use a form it accepts, such as #RRGGBB.
				rectOptions.fillColor(Color.parseColor(color));
				map.addPolygon(rectOptions);
			}
		}
	}

	private void showInfoDialog(int msg) {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.upm_ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	                   dialog.cancel();
	            	}
	    	});
	    builder.create().show();
	}
	
	/**
	 * Takes the first GIS zone, in list order, whose polygon contains currentPoint. If that id is
	 * a top-level tariff zone, its subzones are tested next; if it is itself a subzone, no deeper
	 * search happens. Example: the point lies in zone 3, whose subzones are 31 and 32, and inside
	 * 32's polygon, so 32 is returned. The description label and the confirm button are updated to
	 * match the result.
	 */
	private Integer detectZone(List<QueryCityResponse.ZoneGis.Zone> zones) {
		for(QueryCityResponse.ZoneGis.Zone zone : zones){
			if(zone.points!=null){
				boolean key = GeomUtils.isPointInPolygon(GeomUtils.serverPointsToGeoPoints(zone.points),currentPoint);
				Log.d(TAG, "Search in zone id="+zone.id+" inZone="+key);
				if(key){
					QueryCityResponse.Zone parentZone = responseZones.zoneTar.getZoneById(zone.id);
					List<QueryCityResponse.Zone> subZones;
					if (parentZone==null) {
						parentZone = responseZones.zoneTar.getSubZoneById(zone.id);
						subZones = null;
					} else 
						subZones = parentZone.getSubzones();
					// A matching subzone wins; otherwise the enclosing zone is selected
					if (subZones!=null){
						for(QueryCityResponse.Zone subzone : subZones){
							QueryCityResponse.ZoneGis zoneGis =responseZones.zoneGIS;
							QueryCityResponse.ZoneGis.Zone gisZone=zoneGis.getZoneById(subzone.getId());
							key=GeomUtils.isPointInPolygon(GeomUtils.serverPointsToGeoPoints(gisZone.points),currentPoint);
							Log.d(TAG, "Search in subzone id="+subzone.getId()+" inZone="+key);
							if(key){
								aq.id(R.id.zone_sector_description).text(subzone.getZoneDescription());
								aq.id(R.id.btn_confirm).enabled(true);
								logDetectedZone(subzone.getId());
								return subzone.getId();
							}
						}
					}
					aq.id(R.id.zone_sector_description).text(parentZone.getZoneDescription());
					aq.id(R.id.btn_confirm).enabled(true);
					logDetectedZone(zone.id);
					return zone.id;
				}
			}
		}
		// No zone contains the point, so the prompt text is shown and confirm is disabled.
		aq.id(R.id.zone_sector_description).text(R.string.upm_message2);
		aq.id(R.id.btn_confirm).enabled(false);
		return null;
	}
	 /**
	  * GPS is tried before the network provider. Either listener stops updates, closes the dialog
	  * and passes the fix to callWebService.
	  */
	 private void getCurrentCoordinates() {
		final String message = getString(R.string.ul_detecting_location);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		
		if(locationManager.isGpsEnabled()){
			locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
				
				public void onLocationUpdated(Location location) {
					locationManager.stop();
					aq.dismiss(pd);
					callWebService(location);
				}
			},5000);
		}
		else if(locationManager.isNetworkEnabled()){
			locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
				
				public void onLocationUpdated(Location location) {
					locationManager.stop();
					aq.dismiss(pd);
					callWebService(location);
				}
			});
		}
	}
	 /**
	  * A null location leaves the map unchanged. currentPoint is set before launchQueryCity
	  * because zone detection there tests that point.
	  */
	 private void callWebService(Location location) {
		currentLocation = location;

		if (currentLocation != null) {
			double latitude = currentLocation.getLatitude();
			double longitude = currentLocation.getLongitude();
			LatLng ll = new LatLng(latitude, longitude);
			currentPoint=toGeoPoint(ll);
			configureCurrentMap(ll);
			launchQueryCity();
		}
	}
	
	
	private void logMarkerPosition(LatLng ll) {
		Log.i(TAG, "Current marker position is: lat=" + Double.toString(ll.latitude) + " long="+ Double.toString(ll.longitude));
	}
	
	private void logDetectedZone(int zoneId){
		Log.i(TAG, "Marker is in zone/subzone " + Integer.toString(zoneId));
	}
	
	private GeoPoint toGeoPoint(double latitude, double longitude) {
		// Converts degrees to microdegrees, truncating toward zero: 45.1234567 becomes 45123456.
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}
	
	private GeoPoint toGeoPoint(LatLng ll){
		return toGeoPoint(ll.latitude,ll.longitude);
	}
}
