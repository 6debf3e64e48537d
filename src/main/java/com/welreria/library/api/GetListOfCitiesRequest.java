/*
 * Builds a city-list query from a GPS location, with OSID fixed at 1; field initializers take the
 * device IMEI and Wi-Fi MAC when the instance is built.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class GetListOfCitiesRequest {

    @SerializedName("OSID")
    private Integer OSID = 1;

    @SerializedName("IMEI")
    public String imei = IntegraApp.getImei();

    @SerializedName("WIFIMAC")
    public String wifimac = IntegraApp.getWifiMac();

    @SerializedName("gps")
    public Location gps;

    /**
     * Stores the location as given, so a null gps passes through unchanged.
     */
    public static GetListOfCitiesRequest getRequest(Location gps) {
        GetListOfCitiesRequest request = new GetListOfCitiesRequest();
        request.gps = gps;
        return request;
    }
}
