/*
 * Holds a position as text for Gson under the keys "lat" and "long"; the double constructor stores
 * String.valueOf, so 45.5 becomes "45.5".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("lat")
    public String latitude;

    @SerializedName("long")
    public String longitude;

    public Location(double latitude, double longitude) {
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
    }

    public Location(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
