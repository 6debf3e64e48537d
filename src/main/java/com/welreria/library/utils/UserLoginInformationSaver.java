/*
 * Keeps the last login name and password, the last selected city id and a flag for whether saving
 * is enabled, all in one private preferences file. It is reached through a single instance that is
 * created lazily with the application context.
 */
package com.welreria.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welreria.library.IntegraApp;

/**
 * saving information about successful login
 */
public class UserLoginInformationSaver {

	private static final String PREFS_USER_LOGIN_INFO = "userLoginInformation";
	private static final String PREFS_USER_LOGIN = "userLogin";
	private static final String PREFS_USER_PASS = "userPass";
	private static final String LAST_SELECTED_CITYID = "cityId";
	private static final String PREFS_IS_SAVING_ENABLED = "saving_enabled";

	private SharedPreferences prefs;
	private static UserLoginInformationSaver instance;

	private UserLoginInformationSaver(Context context) {
		prefs = context.getSharedPreferences(PREFS_USER_LOGIN_INFO,
				Context.MODE_PRIVATE);
	}

	public static UserLoginInformationSaver getInstance() {
		if (instance == null) {
			instance = new UserLoginInformationSaver(IntegraApp.getContext());
		}
		return instance;
	}

	public void saveUserData(String userName, String userPass) {
		// Both values go through one editor and one commit, so they are written together.
		SharedPreferences.Editor e = prefs.edit();
		e.putString(PREFS_USER_LOGIN, userName);
		e.putString(PREFS_USER_PASS, userPass);
		e.commit();
	}

	public void saveUserCitySelection(int cityId) {
		
		prefs.edit().putInt(LAST_SELECTED_CITYID, cityId).commit();
	}

	public int getSavedUserCitySelection() {
		// -1 means no city has been chosen yet.
		return prefs.getInt(LAST_SELECTED_CITYID, -1);
	}
	
	public void setSaveInfo(boolean value) {
		prefs.edit().putBoolean(PREFS_IS_SAVING_ENABLED, value).commit();
	}
	
	public boolean getSaveInfo() {
		// Stays false until setSaveInfo is called.
		return prefs.getBoolean(PREFS_IS_SAVING_ENABLED, false);
	}

	public String getCurrentUserLogin() {
		return prefs.getString(PREFS_USER_LOGIN, null);
	}

	public String getCurrentUserPass() {
		return prefs.getString(PREFS_USER_PASS, null);
	}
	
	public void clearUserPass() {
		// Putting null removes the key, so getCurrentUserPass returns null while the login name
		// stays.
		prefs.edit().putString(PREFS_USER_PASS, null).commit();
	}

	public void clearAll() {
		// Also drops the city selection and the saving flag, which read back as -1 and false
		// again.
		prefs.edit().clear().commit();
	}
}
