/*
 * Lets the user pick a parking zone, or a sector inside a zone, before tariff selection for the
 * plate number passed in the arguments. Zones come from the cached city data. When there is only
 * one possible choice, callQueryCity flags it so that onResume moves on by itself. Otherwise
 * fillLayout may jump straight to a zone found from the device location or to the last used id, or
 * else it fills the list. The list adapter drills from zones into their sectors, and the back
 * button climbs from sectors back up to zones. Each selection ends in switchOnTariffselFragment,
 * which first records the chosen id in shared preferences.
 */
package com.welreria.library.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.google.android.maps.GeoPoint;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.IntegraApp;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.ColorOffset;
import com.welreria.library.utils.GeomUtils;
import com.welreria.library.utils.RgbColor;

import java.util.List;

public class UserParkZoneZonesectorFragment extends Fragment implements View.OnClickListener {

    /**
     * Indexes of the two ViewSwitcher children: the list layout and the progress indicator.
     */
    private static final int SWITCHER_CHILD_LAYOUT = 0;
    private static final int SWITCHER_CHILD_PROGRESS = 1;

    /**
     * Values for screen, which tells whether the list shows zones or the sectors of one zone; the
     * back button reads it.
     */
    private static final int ZONE = 1;
    private static final int SECTOR = 2;

    private static final String PARAM_PLATE_NUMBER = "plateNumberparam";
    /**
     * Used both as the shared preferences file name and as the key under which the last chosen id
     * is stored.
     */
    private static final String LAST_USED = "last used ZaScriterion";

    private int screen;
    private AQuery aq;
    private ListView zoneSectorList;

    /**
     * Set by callQueryCity when there is nothing to choose; onResume clears it before acting, so
     * the automatic move happens once per flag.
     */
    private boolean nonStandardOperationFlag = false;
    private ViewSwitcher switcher;
    private String selectedPlateNumber;
    /**
     * Full zone list kept from the city data, so back can return from a sector list to the zone
     * list.
     */
    private List<QueryCityResponse.Zone> allZonesSectorsList;
    /**
     * Id picked automatically when there is a single choice: the only sector's id if the lone zone
     * has one, otherwise the zone's own id.
     */
    private int zoneSectorId;

    /**
     * Builds the argument bundle this fragment expects; parseInfoFromBundle reads the same key
     * back.
     */
    public static Bundle packInfoToBundle(String plateNumber) {
        Bundle b = new Bundle();
        b.putString(PARAM_PLATE_NUMBER, plateNumber);
        return b;
    }

    /**
     * Null arguments leave selectedPlateNumber null, and it is passed on as is to the tariff
     * screen.
     */
    public void parseInfoFromBundle(Bundle b) {
        if (b != null) {
            selectedPlateNumber = b.getString(PARAM_PLATE_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fr_user_park_zone_zonesector, null);
        aq = new AQuery(fragmentView);
        parseInfoFromBundle(getArguments());
        zoneSectorList = aq.id(R.id.zone_sector_list).getListView();
        switcher = (ViewSwitcher) aq.id(R.id.switcher).getView();
        // Progress stays visible until a list is filled; updateZoneSectorAdapter then flips to the
        // layout child.
        switcher.setDisplayedChild(SWITCHER_CHILD_PROGRESS);
        aq.id(R.id.btn_confirm).clicked(this);
        aq.id(R.id.btn_back).clicked(this);
        // Runs only after aq, switcher and zoneSectorList are bound, because fillLayout and the
        // list methods use them.
        callQueryCity();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles the single-choice case. If the activity reports that the last operation was a
        // back navigation, this screen pops itself and hides its view instead of reopening the
        // tariff screen.
        if (nonStandardOperationFlag) {
            nonStandardOperationFlag = false;
            if (((HomeActivity) getActivity()).backIsLastOperation()) {
                ((FragmentsSwitcher) getActivity()).back();
                getView().setVisibility(View.GONE);
            } else {
                switchOnTariffselFragment(zoneSectorId);
            }
        }
    }

    /**
     * Three outcomes: no zones gives a toast and back; a real choice goes to fillLayout; one zone
     * with at most one sector is flagged for onResume. Example: a lone zone with sectors [7] gives
     * zoneSectorId 7, and a lone zone 3 with null or empty sectors gives 3.
     */
    private void callQueryCity() {
        QueryCityResponse response = CityDataSaver.getInstance().getCityData();
        if (response != null && response.getZones() != null && !response.getZones().isEmpty()) {
            allZonesSectorsList = response.getZones();
            // A choice is shown only when there are several zones, or one zone with more than one
            // sector.
            if (allZonesSectorsList.size() > 1 || (allZonesSectorsList.get(0).getSubzones() != null && allZonesSectorsList.get(0).getSubzones().size() > 1)) {
                fillLayout(response.getZones(), response.getZoneGIS());
            } else if (allZonesSectorsList.size() <= 1 && (allZonesSectorsList.get(0).getSubzones() == null || allZonesSectorsList.get(0).getSubzones().size() <= 1)) {
                nonStandardOperationFlag = true;
                zoneSectorId = allZonesSectorsList.get(0).getSubzones() != null && !allZonesSectorsList.get(0).getSubzones().isEmpty() ? allZonesSectorsList.get(0).getSubzones().get(0).getId() : allZonesSectorsList.get(0).getId();
            }
        } else {
            // Reached for a null response as well as for null or empty zones.
            Toast.makeText(getActivity(), R.string.upzz_toast_network_error, Toast.LENGTH_LONG).show();
            ((FragmentsSwitcher) getActivity()).back();
        }
    }

    /**
     * With fast tariff selection enabled, the id found by the configured criterion goes straight
     * to the tariff screen. When it is disabled, or the criterion yields nothing, the list is
     * shown instead.
     */
    private void fillLayout(List<QueryCityResponse.Zone> data, QueryCityResponse.ZoneGis zoneGIS) {
        AppConfigurationManager.AppConfiguration configuration = AppConfigurationManager.getInstance().getConfiguration();
        int criterion = configuration.getParkByZaScriterion();
        Integer zoneId = detectZoneByCurrentLocation(zoneGIS.zones);

        /*
         * last used zone from the user preferences;
         * -1 means that no last used zone is stored
         */
        IntegraApp.getContext().getSharedPreferences(LAST_USED, Context.MODE_PRIVATE);
        String lastUsedZone = UserModel.single().getUserInfo().getUserData().userPreferences.lastUsedZone;
        long lastUsedSectorId = -1;
        if (lastUsedZone != null) {
            // Long.decode accepts hex forms with 0x or # and leading-zero octal as well as
            // decimal, so "012" gives 10. A non-numeric string throws NumberFormatException, and a
            // negative value disables criterion 2.
            lastUsedSectorId = Long.decode(UserModel.single().getUserInfo().getUserData().userPreferences.lastUsedZone);
        }

        /*
         * criterion 1: zone found by the current location,
         * criterion 2: last used zone
         * (defined inside configuration)
         */
        if (criterion == 1 && zoneId != null) {
            if (configuration.isFastTariffSelectionEnabled()) {
                switchOnTariffselFragment(zoneId);
            } else {
                checkZonesSectorsAndShow(data);
            }
        } else if (criterion == 2 && lastUsedSectorId >= 0) {
            if (configuration.isFastTariffSelectionEnabled()) {
                switchOnTariffselFragment(lastUsedSectorId);
            } else {
                checkZonesSectorsAndShow(data);
            }
        } else {
            if (configuration.isZoneRequiered()) {

            }

            if (configuration.isSectorRequiered()) {

            }

            // With neither shortcut applying, the choice is always made from the list.
            checkZonesSectorsAndShow(data);
        }
    }


    /**
     * Converts the fix to a GeoPoint in truncated microdegrees, so latitude 45.1234567 becomes
     * 45123456. It returns the id of the first polygon, in list order, that contains the point.
     * Zones without points are skipped, and null means either no fix or no containing zone.
     */
    private Integer detectZoneByCurrentLocation(List<QueryCityResponse.ZoneGis.Zone> zones) {
        final LocationManager locationManager = new LocationManager(getActivity().getApplicationContext());
        final Location currentLocation = locationManager.getCurrentBestLocation();

        // Without a location fix no zone is detected.
        if (currentLocation == null) {
            return null;
        }
        double lat = currentLocation.getLatitude();
        double lon = currentLocation.getLongitude();

        int pointLatitude = (int) (lat * 1e6);
        int pointLongitude = (int) (lon * 1e6);
        GeoPoint currentPoint = new GeoPoint(pointLatitude, pointLongitude);

        Integer zoneId;
        for (QueryCityResponse.ZoneGis.Zone zone : zones) {
            if (zone.points != null
                    && GeomUtils.isPointInPolygon(GeomUtils.serverPointsToGeoPoints(zone.points), currentPoint)) {
                zoneId = zone.id;
                return zoneId;
            }
        }
        zoneId = null;
        return zoneId;
    }

    /**
     * The list must be non-empty, since element 0 is read. Several zones show the zone list; a
     * single zone with sectors shows its sectors, even just one; a single zone without sectors
     * goes straight to tariffs.
     */
    private void checkZonesSectorsAndShow(List<QueryCityResponse.Zone> zones) {
        if (zones.size() > 1) {
            showZonesList(zones);
        } else if (zones.get(0).getSubzones() != null) {
            showSectorsList(zones.get(0).getSubzones());
        } else {
            switchOnTariffselFragment(zones.get(0).getId());
        }
    }

    /**
     * screen is set before the adapter changes, so the back button knows which level is showing.
     */
    private void showZonesList(List<QueryCityResponse.Zone> zones) {
        screen = ZONE;
        aq.id(R.id.screen_title).text(R.string.upzz_title_zone);
        updateZoneSectorAdapter(zones);

    }

    private void showSectorsList(List<QueryCityResponse.Zone> sectors) {
        screen = SECTOR;
        aq.id(R.id.screen_title).text(R.string.upzz_title_sector);
        updateZoneSectorAdapter(sectors);

    }

    /**
     * The adapter is created once and registered as its own item click listener; later calls only
     * hand it a new list.
     */
    private void updateZoneSectorAdapter(List<QueryCityResponse.Zone> data) {
        switcher.setDisplayedChild(SWITCHER_CHILD_PROGRESS);
        if (zoneSectorList.getAdapter() != null) {
            ((ZoneSectorAdapter) zoneSectorList.getAdapter()).setList(data);
        } else {
            ZoneSectorAdapter adapter = new ZoneSectorAdapter(getActivity(), data);
            zoneSectorList.setAdapter(adapter);
            zoneSectorList.setOnItemClickListener(adapter);
        }
        switcher.setDisplayedChild(SWITCHER_CHILD_LAYOUT);
    }

    /**
     * The code may be a zone id or a sector id. commit writes it synchronously before the tariff
     * fragment is built.
     */
    private void switchOnTariffselFragment(long code) {
        SharedPreferences lastUsedSectorSaver = IntegraApp.getContext().getSharedPreferences(LAST_USED, Context.MODE_PRIVATE);
        lastUsedSectorSaver.edit().putLong(LAST_USED, code).commit();

        UserParkTariffselFragment tariffFragment = new UserParkTariffselFragment();
        tariffFragment.setArguments(UserParkTariffselFragment.packInfoToBundle(code, selectedPlateNumber));
        ((FragmentsSwitcher) getActivity()).switchFragment(tariffFragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Back from a sector list returns to zones only when there were several zones; with a
            // single zone its sectors are the first screen, so back leaves.
            if (screen == SECTOR && allZonesSectorsList.size() > 1) {
                showZonesList(allZonesSectorsList);
            } else {
                ((FragmentsSwitcher) getActivity()).back();
            }
        }
    }

    /**
     * Lists zones or sectors with a colour gradient and, on tap, either drills into sectors or
     * opens tariffs.
     */
    private class ZoneSectorAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<QueryCityResponse.Zone> list;
        private LayoutInflater inflater;

        /**
         * Gradient ends come from colour resources; the offset between them is computed once per
         * adapter.
         */
        private RgbColor startColor;
        private RgbColor finishColor;
        private ColorOffset offsetColor;

        public ZoneSectorAdapter(Context context, List<QueryCityResponse.Zone> objects) {
            this.list = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            startColor = new RgbColor(Color.parseColor(getString(R.color.plate_numbers_list_start_color)));
            finishColor = new RgbColor(Color.parseColor(getString(R.color.plate_numbers_list_finish_color)));
            offsetColor = startColor.getColorOffset(finishColor);
        }

        public void setList(List<QueryCityResponse.Zone> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int i) {
            return list.get(i).getZoneDescription();
        }

        @Override
        public long getItemId(int i) {
            // Item ids are simply the positions.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ZoneSectorViewHolder viewHolder;
            // Rows are recycled: a new row caches its views in its tag, and a reused row takes
            // them back from the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.v_zone_sector_item, parent, false);
                viewHolder = new ZoneSectorViewHolder();
                viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.zone_sector_item);
                viewHolder.zoneSectorId = (TextView) view.findViewById(R.id.zone_sector_id);
                viewHolder.zoneSectorDescription = (TextView) view.findViewById(R.id.zone_sector_description);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ZoneSectorViewHolder) view.getTag();
            }
            viewHolder.linearLayout.setId(position);
            viewHolder.linearLayout.setBackgroundColor(getBackgroundColorByPosition(position));
            // Shows numberDescription when set, otherwise the numeric id as text.
            viewHolder.zoneSectorId.setText(list.get(position).getNumberDescription() != null ? list.get(position).getNumberDescription() : Integer.toString(list.get(position).getId()));
            viewHolder.zoneSectorDescription.setText(list.get(position).getZoneDescription());

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // An entry with sectors opens its sector list; an entry without sectors opens the
            // tariff screen with its id.
            if (list.get(position).getSubzones() != null) {
                showSectorsList(list.get(position).getSubzones());
            } else {
                switchOnTariffselFragment(list.get(position).getId());
            }
        }

        /**
         * The per-channel offset is divided by the item count in integer arithmetic and then
         * multiplied by the position. Example: a red offset of 10 with 3 items gives a step of 3,
         * so positions 0, 1 and 2 add 0, 3 and 6. The last entry stops one step short of the far
         * colour.
         */
        private int getBackgroundColorByPosition(int position) {
            int numberOfColors = list.size();
            return Color.rgb(startColor.getRed() + offsetColor.getRedOffset() / numberOfColors * position,
                    startColor.getGreen() + offsetColor.getGreenOffset() / numberOfColors * position,
                    startColor.getBlue() + offsetColor.getBlueOffset() / numberOfColors * position);
        }
    }

    static class ZoneSectorViewHolder {
        LinearLayout linearLayout;
        TextView zoneSectorId;
        TextView zoneSectorDescription;
    }
}
