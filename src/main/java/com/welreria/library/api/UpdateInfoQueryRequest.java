/*
 * Builds a request carrying the stored user's city id under cityID, with gps left null.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.UserModel;

public class UpdateInfoQueryRequest extends BaseRequest {

    @SerializedName("cityID")
    public Integer cityId;

    @SerializedName("gps")
    public Location gps;

    public static UpdateInfoQueryRequest getRequest() {
        UpdateInfoQueryRequest result = new UpdateInfoQueryRequest();
        // Integer.decode also accepts hex and leading-zero octal, so "010" becomes 8; null or
        // non-numeric text throws.
        result.cityId = Integer.decode(UserModel.single().getUserInfo().getCityId());
        result.gps = null;
        return result;
    }
}
