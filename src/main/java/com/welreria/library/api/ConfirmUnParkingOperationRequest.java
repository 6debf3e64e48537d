/*
 * Builds the body for ending a parking operation; BaseRequest supplies the session and device
 * fields, and getRequest adds the plate, amount, a timestamp and the user's city ID.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.UserModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ConfirmUnParkingOperationRequest extends BaseRequest {

    @SerializedName("p")
    public String plate;

    @SerializedName("d")
    public String date;

    @SerializedName("q")
    public int amount;

    @SerializedName("gps")
    public Location gps;
    
    @SerializedName("cityID")
    public int cityId;

    public static ConfirmUnParkingOperationRequest getRequest(String plate, int amount) {
        ConfirmUnParkingOperationRequest request = new ConfirmUnParkingOperationRequest();
        request.plate = plate;
        // Twelve-digit local time, hour first and two-digit year last, as in the other confirm
        // requests.
        request.date = DateTimeFormat.forPattern("HHmmssddMMyy").print(new DateTime());
        request.amount = amount;
        // Read from UserModel when the request is built, so getUserInfo() must return non-null at
        // that point or the call fails.
        request.cityId = UserModel.single().getUserInfo().getIntCityId();
        return request;
    }

    private ConfirmUnParkingOperationRequest() {
    }
}
