/*
 * Stores the latest QueryCityResponse as one Gson JSON string in its own private preferences file
 * and reads it back, through one shared instance that getInstance creates on first use with the
 * application context.
 */
package com.welreria.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welreria.library.IntegraApp;
import com.welreria.library.api.QueryCityResponse;

public class CityDataSaver {
	public static final String CITY_DATA_SHARED = "CityDataShared";
	public static final String CITY_DATA = "CityData";
	private SharedPreferences prefs;
	private static CityDataSaver instance;
	
	public CityDataSaver(Context context) {
		prefs = IntegraApp.getContext().getSharedPreferences(CITY_DATA_SHARED,
				Context.MODE_PRIVATE);
	}
	
	public static CityDataSaver getInstance(){
		if (instance == null) {
			instance = new CityDataSaver(IntegraApp.getContext());
		}
		return instance;
	}
	
	public void saveCityData(QueryCityResponse cityData) {
		Gson gson = new Gson();
		String cityDataJson = gson.toJson(cityData);
			prefs.edit().putString(CITY_DATA, cityDataJson).commit();
	}

	public QueryCityResponse getCityData() {
		// Missing or empty stored text gives null, so callers must handle the case where no city
		// data has been saved yet.
		String cityDataJson = prefs.getString(CITY_DATA, null);
		QueryCityResponse cityResponse = null;
		if (!TextUtils.isEmpty(cityDataJson)) {
			Gson gson = new Gson();
			cityResponse = gson.fromJson(cityDataJson,
					QueryCityResponse.class);
		} else {
			cityResponse = null;
		}
		return cityResponse;
	}
	public void clearAll() {
		// Removes every key in this preferences file, so getCityData returns null afterwards.
		prefs.edit().clear().commit();
	}
}
