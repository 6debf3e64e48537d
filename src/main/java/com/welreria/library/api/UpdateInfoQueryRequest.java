package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.UserModel;

public class UpdateInfoQueryRequest extends BaseRequest {

    @SerializedName("cityID")
    public Integer cityId;

    @SerializedName("gps")
    public Location gps;

    public static class Location {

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

    public static UpdateInfoQueryRequest getRequest() {
        UpdateInfoQueryRequest result = new UpdateInfoQueryRequest();
        result.cityId = Integer.decode(UserModel.single().getUserInfo().getCityId());
        result.gps = null;
        return result;
    }
}
