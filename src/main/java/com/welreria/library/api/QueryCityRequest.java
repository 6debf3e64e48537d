/*
 * Builds a city query for the logged-in user. It combines session data from SessionManager, device
 * identifiers from IntegraApp, the user's city ID from UserModel, and the city and tariff versions
 * the caller passes in.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;
import com.welreria.library.model.UserModel;

public class QueryCityRequest {

    @SerializedName("u")
    public String userName;

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("SessionID")
    public String sessionId;

    @SerializedName("cityID")
    public int cityId;

    @SerializedName("cityVERSION")
    public int cityVersion;

    @SerializedName("tarVERSION")
    public int tarVersion;

    @SerializedName("vers")
    public String vers;

	/**
	 * Static factory that fills every field, with vers fixed at "1.0", so the result reflects the
	 * session and city as they are when it is called.
	 */
	public static QueryCityRequest getQueryCityRequest(int cityVersion_, int tarVersion_) {
		QueryCityRequest queryCityRequest = new QueryCityRequest();
		queryCityRequest.userName = SessionManager.session().userName;
		queryCityRequest.imei = IntegraApp.getImei();
		queryCityRequest.wifimac = IntegraApp.getWifiMac();
		queryCityRequest.sessionId = SessionManager.session().sessionId;
		queryCityRequest.cityId = UserModel.single().getUserInfo().getIntCityId();
		queryCityRequest.cityVersion = cityVersion_;
		queryCityRequest.tarVersion = tarVersion_;
		queryCityRequest.vers = "1.0";
		return queryCityRequest;
	}
}
