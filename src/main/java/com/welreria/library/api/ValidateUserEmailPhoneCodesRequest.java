/*
 * Builds a request that sends the email and phone verification codes together with the device's
 * IMEI and Wi-Fi MAC.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class ValidateUserEmailPhoneCodesRequest {
    
    /**
     * The device ids are read when the object is constructed, so getRequest only has to set the
     * two codes.
     */
    @SerializedName("IMEI")
    public String imei = IntegraApp.getImei();
    
    @SerializedName("WIFIMAC")
    public String wifimac = IntegraApp.getWifiMac();
    
    /**
     * The codes are private and set only through getRequest, but Gson still serialises private
     * fields.
     */
    @SerializedName("emailcode")
    private String emailCode;
    
    @SerializedName("phonecode")
    private String phoneCode;

    public static ValidateUserEmailPhoneCodesRequest getRequest(String emailCode, String phoneCode) {
        ValidateUserEmailPhoneCodesRequest request = new ValidateUserEmailPhoneCodesRequest();
        request.emailCode = emailCode;
        request.phoneCode = phoneCode;
        return request;
    }
}
