/*
 * Login request body built from the user's credentials and from device and app information
 * gathered through IntegraApp and LangUtils. fromCredentials is the only way to create one, and it
 * leaves gps and cityId null. Gson's default settings leave null fields out of the JSON.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;
import com.welreria.library.utils.LangUtils;

public class QueryLoginRequest {
      
    @SerializedName("u")
    public String user;

    @SerializedName("pasw")
    public String password;

    @SerializedName("lang")
    public Integer osLanguage;

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("appvers")
    public String appVers;

    @SerializedName("OSID")
    public int osid;

    @SerializedName("pushID")
    public String pushId;
    
    @SerializedName("keepsessionalive")
    public Integer keepSessionAlive;
    
    @SerializedName("gps")
    public Location gps;

	@SerializedName("utcoffset")
	public int utcoffset;

    @SerializedName("cityID")
    public Integer cityId;
    
    /**
     * Fills language and app version up front; fromCredentials sets both again with the same
     * calls.
     */
    private QueryLoginRequest(){
		this.osLanguage = LangUtils.getSystemLanguageId();
		this.appVers = IntegraApp.getAppVersion();
    }

    public static QueryLoginRequest fromCredentials(String user, String password, boolean keepAppOpenStatus){
    	QueryLoginRequest body = new QueryLoginRequest();
		body.user = user;
		body.password = password;
		body.osLanguage = LangUtils.getSystemLanguageId();
		body.imei = IntegraApp.getImei();
		body.wifimac = IntegraApp.getWifiMac();
		body.appVers = IntegraApp.getAppVersion();
		// Fixed OS identifier sent with every login.
		body.osid = 1;
		body.pushId = IntegraApp.getRegistrationId();
		// Sent as an Integer flag: 1 when the app should be kept open, otherwise 0.
		body.keepSessionAlive = (keepAppOpenStatus ? 1:0);
		// Offset from UTC in minutes, as returned by IntegraApp.
		body.utcoffset = IntegraApp.getUTCOffsetInMinutes();
		return body;
    }
}
