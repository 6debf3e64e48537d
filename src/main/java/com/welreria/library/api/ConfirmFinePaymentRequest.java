/*
 * Builds the body for confirming a fine payment; BaseRequest supplies the session fields, and
 * getRequest adds the fine number, paid quantity, a timestamp and a city ID.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.UserModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ConfirmFinePaymentRequest extends BaseRequest {

    @SerializedName("f")
    public String fineNumber;

    @SerializedName("d")
    public String date;

    @SerializedName("q")
    public int quantityPaid;

    @SerializedName("gps")
    public Location gps;
    
    @SerializedName("cityID")
    public int cityId;

    public static ConfirmFinePaymentRequest getRequest(String fineNumber, int quantityPaid, Integer cityId) {
        ConfirmFinePaymentRequest request = new ConfirmFinePaymentRequest();
        request.fineNumber = fineNumber;
        // Local time as twelve digits with no separators, hour first and two-digit year last; a
        // time of 14:30:05 starts the string with 143005.
        request.date = DateTimeFormat.forPattern("HHmmssddMMyy").print(new DateTime());
        request.quantityPaid = quantityPaid;

        // A null cityId falls back to the logged-in user's city, parsed from text by
        // Integer.parseInt, which throws NumberFormatException if that text is not an integer.
        request.cityId = (cityId==null) ? Integer.parseInt(UserModel.single().getUserInfo().getCityId()) : cityId;

        return request;
    }

    private ConfirmFinePaymentRequest() {
    }
}
