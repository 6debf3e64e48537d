/*
 * Reply listing cities; it reuses QueryLoginResponse.Cities and adds the city ID matched to the
 * sent location as a nullable Integer.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class GetListOfCitiesResponse {

    @SerializedName("r")
    public int result;

    @SerializedName("gpscity")
    public Integer cityIdByLocation;

    @SerializedName("cities")
    public QueryLoginResponse.Cities cities;
}
