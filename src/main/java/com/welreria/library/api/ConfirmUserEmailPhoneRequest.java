/*
 * Builds a body carrying a phone number and an email, together with the device IMEI, Wi-Fi MAC and
 * system language; field initializers set those three when getRequest constructs the object.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;
import com.welreria.library.utils.LangUtils;

public class ConfirmUserEmailPhoneRequest {

    @SerializedName("IMEI")
    public String imei = IntegraApp.getImei();

    @SerializedName("WIFIMAC")
    public String wifimac = IntegraApp.getWifiMac();

    /**
     * Private, yet still serialized under "phone", because Gson reads fields by reflection
     * whatever their access.
     */
    @SerializedName("phone")
    private String cellNumber;

    @SerializedName("email")
    private String email;
    
    @SerializedName("lang")
    public Integer osLanguage = LangUtils.getSystemLanguageId();

    public static ConfirmUserEmailPhoneRequest getRequest(String cellNumber, String email) {
        ConfirmUserEmailPhoneRequest request = new ConfirmUserEmailPhoneRequest();
        request.cellNumber = cellNumber;
        request.email = email;
        return request;
    }
}
