package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("lat")
    public String latitude;

    @SerializedName("long")
    public String longtitude;

    public Location(double latitude, double longtitude) {
        this.latitude = String.valueOf(latitude);
        this.longtitude = String.valueOf(longtitude);
    }

    public Location(String latitude, String longtitude) {
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

}
