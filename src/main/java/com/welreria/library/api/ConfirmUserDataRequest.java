/*
 * Builds the body that submits a user's personal data: names, driver license, country code, phone
 * and email. It carries no user name or session ID. Instead it holds device identifiers from
 * IntegraApp, a fixed OSID of 1, the system language and the UTC offset in minutes, all captured
 * when getRequest runs.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;
import com.welreria.library.utils.LangUtils;

public class ConfirmUserDataRequest {

    @SerializedName("OSID")
    public int osid = 1;

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("fname")
    public String firstName;

    @SerializedName("lname")
    public String lastName;

    @SerializedName("dlicense")
    public String driverLicense;

    @SerializedName("ccode")
    public int countryCode;

    @SerializedName("phone")
    public String userCellNumber;

    @SerializedName("email")
    public String userEmail;
    
    @SerializedName("utcoffset")
    public int utcoffset;
    
    @SerializedName("lang")
    public Integer osLanguage = LangUtils.getSystemLanguageId();


    /**
     * The only way to build an instance, since the constructor is private; the lastname parameter
     * is stored in lastName and sent as "lname".
     */
    public static ConfirmUserDataRequest getRequest(String firstName,
                                                    String lastname,
                                                    String driverLicense,
                                                    int countryCode,
                                                    String userCellNumber,
                                                    String userEmail) {
        ConfirmUserDataRequest request = new ConfirmUserDataRequest();
        request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        request.firstName = firstName;
        request.lastName = lastname;
        request.driverLicense = driverLicense;
        request.countryCode = countryCode;
        request.userCellNumber = userCellNumber;
        request.userEmail = userEmail;
        // Read from IntegraApp at build time, so a request built before a time-zone change still
        // carries the old offset.
        request.utcoffset = IntegraApp.getUTCOffsetInMinutes();
        return request;
    }

    private ConfirmUserDataRequest() {
    }
}
