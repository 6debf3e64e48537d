/*
 * Builds the request that asks for the payable amount of a fine. It copies the user name and
 * session id from the current session and the device ids from IntegraApp, adds the fine number and
 * city, and stamps the current time.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class QueryFinePaymentQuantityRequest {
	
    @SerializedName("u")
    public String user;
    
    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("SessionID")
    public String sessionId;

    @SerializedName("f")
    public String fineNumber;

    @SerializedName("cityID")
    public int cityId;
    
    @SerializedName("d")
    public String date;
    
    /**
     * Private, so instances come only from getRequest with every field filled in.
     */
    private QueryFinePaymentQuantityRequest() {}

    public static QueryFinePaymentQuantityRequest getRequest(String fineNumber, int cityId){
    	QueryFinePaymentQuantityRequest request = new QueryFinePaymentQuantityRequest();
    	request.user = SessionManager.session().userName;
    	request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        request.sessionId = SessionManager.session().sessionId;
        request.fineNumber = fineNumber;
        request.cityId = cityId;
        DateTime today = new DateTime();
        // Joda pattern in the default time zone: hour, minute and second, then day, month and
        // two-digit year, with no separators.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("HHmmssddMMyy");
        request.date =  fmt.print(today);
        return request;  
    }
}
