/*
 * Stores the signed-in user's info and a city list as Gson JSON in one private preferences file,
 * through one lazily created instance. Update methods read a fresh UserInfo, change it and pass it
 * to saveUserInfo, which commits and then notifies listeners. Since getUserInfo deserializes a new
 * object on each call, edits to a returned UserInfo stay in memory until it is saved.
 */
package com.welreria.library.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welreria.library.IntegraApp;
import com.welreria.library.api.QueryLoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Works with user data
 * 
 */
public class UserModel {
    private static final String PREFS_CITIES = "saved cities";

    private static final String PREF_USER_INFO = "user_info";

    private static UserModel instance;

    private SharedPreferences prefs;

    private List<OnChangeUserInfoListener> listeners;

    private UserModel(Context context) {
        listeners = new ArrayList<OnChangeUserInfoListener>();

        prefs = context.getSharedPreferences("UserModel", Context.MODE_PRIVATE);
    }

    public final static UserModel single() {
        if (instance == null) {
            instance = new UserModel(IntegraApp.getContext());
        }

        return instance;
    }

    /**
     * Needs saved user info, because getUserInfo returns null when none is stored.
     */
    public void adjustBalance(int newBalance) {
        UserInfo userInfo = getUserInfo();
        userInfo.setBalance(newBalance);
        saveUserInfo(userInfo);
    }

    /**
     * Work with "close notification" action
     * 
     * @param fineNumber
     */
    public void processNotification(String fineNumber) {
        UserInfo userInfo = getUserInfo();

        List<UserMessage> userMessages = userInfo.getUserMessages();

        // Removes only the first message with a matching fine number, and the break ends the loop
        // right after removal so indexes never shift under it. The info is saved even without a
        // match, which still fires both callbacks.
        for (int i = 0; i < userMessages.size(); i++) {
            if (userMessages.get(i).getFineNumber().equals(fineNumber)) {
                userMessages.remove(i);
                break;
            }
        }

        saveUserInfo(userInfo);
    }

    public void updateAutorecharge(boolean isAutorecharged) {
        UserInfo userInfo = getUserInfo();
        userInfo.getUserData().updateAutorecharge(isAutorecharged);
        saveUserInfo(userInfo);
    }

    public void saveUserInfo(UserInfo userInfo) {
        Gson gson = new Gson();
        String strUserInfo = gson.toJson(userInfo);

        // commit writes synchronously, so listeners that call getUserInfo see the new data.
        prefs.edit().putString(PREF_USER_INFO, strUserInfo).commit();

        // Every save fires onChangeBalance on all listeners, then onChangeNotifications on all of
        // them. A callback must not add or remove listeners, or the for-each throws
        // ConcurrentModificationException.
        for (OnChangeUserInfoListener listener : listeners) {
            if (listener != null) {
                listener.onChangeBalance();
            }
        }

        for (OnChangeUserInfoListener listener : listeners) {
            if (listener != null) {
                listener.onChangeNotifications();
            }
        }
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = null;

        // An absent key and empty text both give null.
        String strUserInfo = prefs.getString(PREF_USER_INFO, "");

        if (!TextUtils.isEmpty(strUserInfo)) {
            Gson gson = new Gson();
            userInfo = gson.fromJson(strUserInfo, UserInfo.class);
        }

        return userInfo;
    }

    public interface OnChangeUserInfoListener {
        void onChangeBalance();

        void onChangeNotifications();
    }

    public void addChangeUserInfoListener(OnChangeUserInfoListener callback) {
        listeners.add(callback);
    }

    public void removeChangeUserInfoListener(OnChangeUserInfoListener callback) {
        listeners.remove(callback);
    }

    public void saveCities(QueryLoginResponse.Cities cities) {
        Gson g = new Gson();
        String json = g.toJson(cities);
        prefs.edit().putString(PREFS_CITIES, json).commit();
    }

    public QueryLoginResponse.Cities loadCities() {
        Gson g = new Gson();
        // With nothing saved the string is null, and Gson then returns null.
        String json = prefs.getString(PREFS_CITIES, null);
        return g.fromJson(json, QueryLoginResponse.Cities.class);
    }
}
