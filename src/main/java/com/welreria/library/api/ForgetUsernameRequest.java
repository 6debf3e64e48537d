/*
 * Builds a user-name recovery body keyed by email, plus the device IMEI and Wi-Fi MAC, with no
 * session data involved.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class ForgetUsernameRequest {

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("email")
    public String email;

    /**
     * The only factory; the private constructor routes construction through here, so the device
     * fields get set.
     */
    public static ForgetUsernameRequest getRequest(String email) {
        ForgetUsernameRequest request = new ForgetUsernameRequest();
        request.email = email;
        request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        return request;
    }

    private ForgetUsernameRequest() {
    }
}
