/*
 * Builds a password-recovery body from the user name and the device identifiers; it has no session
 * ID, so it does not depend on SessionManager.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class ForgetPasswordRequest {

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("u")
    public String username;
    
    /**
     * The only way to build one, since the constructor is private.
     */
    public static ForgetPasswordRequest getRequest(String username) {
        ForgetPasswordRequest request = new ForgetPasswordRequest();
        request.username = username;
        request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        return request;
    }

    private ForgetPasswordRequest() {
    }
}
