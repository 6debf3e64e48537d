/*
 * Shows cities in a spinner using the platform's one-line item layout, with each row's text
 * replaced by the city's name instead of what ArrayAdapter would take from toString.
 */
package com.welreria.library.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welreria.library.api.QueryLoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of cities: shows each city's name, and the item id is the city id.
 */
public class CitiesAdapter extends ArrayAdapter<QueryLoginResponse.City> {

	public CitiesAdapter(Context context, List<QueryLoginResponse.City> cities) {
		// A null list becomes an empty one, so the spinner simply shows no rows.
		super(context, android.R.layout.simple_spinner_item,
				cities != null ? cities : new ArrayList<QueryLoginResponse.City>());
	}

	@Override
	public long getItemId(int position) {
		// Returning the city id makes a spinner's selected item id the chosen city's id rather
		// than its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		// Overwrites the text that ArrayAdapter set from toString; the dropdown rows below do the
		// same.
		v.setText(getItem(position).getName());
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		v.setText(getItem(position).getName());
		return v;
	}
}
