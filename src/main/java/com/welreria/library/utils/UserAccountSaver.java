/*
 * Stores one UserAccount as Gson JSON in its own private preferences file, through a lazily
 * created shared instance. Each read deserializes a new object, so changes must be written back
 * with saveUserAccount.
 */
package com.welreria.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welreria.library.IntegraApp;
import com.welreria.library.model.UserAccount;

/**
 * saving of personal user information 
 */
public class UserAccountSaver {
	public static final String USER_ACCOUNT_SHARED = "UserAccountShared";
	public static final String USER_ACCOUNT = "UserAccount";
	private SharedPreferences prefs;
	private static UserAccountSaver instance;
	
	public UserAccountSaver(Context context) {
		prefs = IntegraApp.getContext().getSharedPreferences(USER_ACCOUNT_SHARED,
				Context.MODE_PRIVATE);
	}
	
	public static UserAccountSaver getInstance(){
		if (instance == null) {
			instance = new UserAccountSaver(IntegraApp.getContext());
		}
		return instance;
	}
	
	public void saveUserAccount(UserAccount userAccount) {
		Gson gson = new Gson();
		String accountFieldsJson = gson.toJson(userAccount);
			prefs.edit().putString(USER_ACCOUNT, accountFieldsJson).commit();
	}

	/**
	 * When nothing is stored, a new empty UserAccount is returned instead of null, so callers can
	 * read an account before any save.
	 */
	public UserAccount getUserAccount() {
		String accountFieldsJson = prefs.getString(USER_ACCOUNT, null);
		UserAccount userAccount = null;
		if (!TextUtils.isEmpty(accountFieldsJson)) {
			Gson gson = new Gson();
			userAccount = gson.fromJson(accountFieldsJson,
					UserAccount.class);
		} else {
			userAccount = new UserAccount();
		}
		return userAccount;
	}
	public void clearAll() {
		// Removes every key in this file, so later reads return a new UserAccount.
		prefs.edit().clear().commit();
	}

}
