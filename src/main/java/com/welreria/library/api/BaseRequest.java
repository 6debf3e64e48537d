/*
 * Base for session-bound request bodies: its constructor copies the current user name and session
 * ID from SessionManager, and the device IMEI and Wi-Fi MAC from IntegraApp.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class BaseRequest {

    @SerializedName("u")
    public String user;

    @SerializedName("SessionID")
    public String sessionId;

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    /**
     * Runs before any subclass field initializer, so each request keeps the session as it was when
     * the request was created; a later login or logout does not change it.
     */
    public BaseRequest() {
        user = SessionManager.session().userName;
        sessionId = SessionManager.session().sessionId;
        imei = IntegraApp.getImei();
        wifimac = IntegraApp.getWifiMac();
    }
}
