/*
 * Occupation query for the user's city, built on BaseRequest's session fields.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.UserModel;

public class OccupationRequest extends BaseRequest {

    @SerializedName("cityID")
    public Integer cityId = UserModel.single().getUserInfo().getIntCityId();

}
