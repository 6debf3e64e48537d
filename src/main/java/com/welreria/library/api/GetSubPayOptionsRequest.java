/*
 * Builds a query for subscription and payment options, carrying the device IMEI, Wi-Fi MAC and app
 * version.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class GetSubPayOptionsRequest {

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("gps")
    public Location gps;

    @SerializedName("vers")
    public String appVers = IntegraApp.getAppVersion();

    /**
     * Fills the device identifiers and app version from IntegraApp; gps is not set here and stays
     * null unless a caller assigns it.
     */
    public static GetSubPayOptionsRequest getRequest() {
        GetSubPayOptionsRequest request = new GetSubPayOptionsRequest();
        request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        request.appVers = IntegraApp.getAppVersion();
        return request;
    }
}
