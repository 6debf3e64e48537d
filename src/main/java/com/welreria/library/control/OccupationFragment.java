/*
 * Fetches occupation data once when the view is created. On a network error or a null result, it
 * shows a toast and steps back. Otherwise fillLayout flattens zones into a single list of rows and
 * sets an OccupationAdapter on the stored ListView. The adapter shades each row between two color
 * resources according to its position, and a PlatesViewHolder kept in each row's tag avoids
 * repeated view lookups.
 */
package com.welreria.library.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.OccupationResponse;
import com.welreria.library.utils.ColorOffset;
import com.welreria.library.utils.RgbColor;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the occupation from the server and lists zones and sectors.
 */
public class OccupationFragment extends Fragment{

	private AQuery aq;
	private ListView occupationList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fr_ocuppation, null);
		aq = new AQuery(fragmentView);
		// Kept in a field because the adapter is only set later, when the asynchronous response
		// arrives.
		occupationList = aq.id(R.id.ocuppation_list).getListView();
		callQueryOccupation();
		return fragmentView;
	}


	private void callQueryOccupation() {

		// A new client is made for each query and is not kept.
		IntegraApiClient client = new IntegraApiClient(getActivity());
		client.queryOccupation(new IntegraApiClient.ApiCallback<OccupationResponse>() {

			@Override
			public void error() {
				Toast.makeText(getActivity(),
						R.string.upzz_toast_network_error, Toast.LENGTH_LONG)
						.show();
				// Steps back because this screen has nothing to show without data.
				FragmentsSwitcher fs = (FragmentsSwitcher)getActivity();
				fs.back();
			}


			@Override
			public void callback(OccupationResponse result) {
				// A null result is handled like a network error; otherwise its zones are listed.
				if(result == null){
					Toast.makeText(getActivity(),
							R.string.upzz_toast_network_error, Toast.LENGTH_LONG)
							.show();
					FragmentsSwitcher fs = (FragmentsSwitcher)getActivity();
					fs.back();
				} else {
					fillLayout(result.container.occupationZones);
				}
			}
		});

	}

	/**
	 * Flattens one level deep. For example, zone A with subzones A1 and A2 plus zone B with null
	 * subzones gives [A1, A2, B]. A itself is not listed. A zone with an empty, non-null subzone
	 * list adds no rows at all.
	 */
	private void fillLayout(List<OccupationResponse.OccupationZone> data) {

		List<OccupationResponse.OccupationZone> zonesSectors = new ArrayList<OccupationResponse.OccupationZone>();
		for (OccupationResponse.OccupationZone zone : data) {
			if (zone.occupationSubzone != null) {
				for (OccupationResponse.OccupationZone sector : zone.occupationSubzone) {
					zonesSectors.add(sector);
				}
			} else {
				zonesSectors.add(zone);
			}
		}
		OccupationAdapter adapter = new OccupationAdapter(getActivity(), zonesSectors);
		occupationList.setAdapter(adapter);
	}
	private class OccupationAdapter extends BaseAdapter {

		private RgbColor startColor;
		private RgbColor finishColor;
		private ColorOffset offsetColor;
		private LayoutInflater inflater;
		private List<OccupationResponse.OccupationZone> list;


		public OccupationAdapter(Context context, List<OccupationResponse.OccupationZone> objects) {

			this.list = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The colors are read as strings from color resources and parsed. The offset between
			// them is computed once for each adapter.
			startColor = new RgbColor(Color.parseColor(getString(R.color.occupation_list_start_color)));
			finishColor = new RgbColor(Color.parseColor(getString(R.color.occupation_list_finish_color)));
			offsetColor = startColor.getColorOffset(finishColor);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public OccupationResponse.OccupationZone getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlatesViewHolder viewHolder;
			// A new row is inflated and its holder stored in the tag; a recycled row reuses the
			// holder found in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.v_ocuppation_item, parent, false);
				viewHolder = new PlatesViewHolder();
				viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.occupation_list_item);
				viewHolder.zoneSectorId = (TextView) convertView.findViewById(R.id.zone_sector_id);
				viewHolder.zoneSectorDescription = (TextView) convertView.findViewById(R.id.zone_sector_description);
				viewHolder.occupationPercent = (TextView) convertView.findViewById(R.id.percent);
				viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.occupation_percent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PlatesViewHolder) convertView.getTag();
			}

			OccupationResponse.OccupationZone zoneSectorDetails = list.get(position);

			// Every row is filled, so a recycled view keeps nothing of the row it last showed.
			viewHolder.linearLayout.setId(position);
			viewHolder.linearLayout.setBackgroundColor(getBackgroundColorByPosition(position));
			viewHolder.zoneSectorId.setText(Integer.toString(zoneSectorDetails.id));
			viewHolder.zoneSectorDescription.setText(zoneSectorDetails.description);
			viewHolder.zoneSectorDescription.setSelected(true);

			// A value of 45, for example, shows "45%", and the seek bar is set to the same 45.
			viewHolder.occupationPercent.setText(new StringBuilder().append(zoneSectorDetails.occupationPercent).append("%"));
			viewHolder.seekBar.setProgress(zoneSectorDetails.occupationPercent);
			return convertView;
		}

		/**
		 * Each channel is the start value plus offset / size * position, with integer division
		 * done first. For example, a red offset of 100 over 3 rows gives 33 per step, so rows 0, 1
		 * and 2 get +0, +33 and +66. The last row never quite reaches the finish color. size is
		 * nonzero here because getView only asks for existing rows.
		 */
		private int getBackgroundColorByPosition(int position) {

			int coloredRows = list.size();
			return Color.rgb(startColor.getRed() + offsetColor.getRedOffset()
					/ coloredRows * position, startColor.getGreen()
					+ offsetColor.getGreenOffset() / coloredRows * position,
					startColor.getBlue() + offsetColor.getBlueOffset()
							/ coloredRows * position);
		}
	}

	/**
	 * Holds the views of one occupation row; it is stored as the row's tag.
	 */
	static class PlatesViewHolder {
		LinearLayout linearLayout;
		TextView zoneSectorId;
		TextView zoneSectorDescription;
		TextView occupationPercent;
		SeekBar seekBar;
	}

}
