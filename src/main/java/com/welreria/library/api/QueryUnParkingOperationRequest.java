/*
 * Builds the request that ends parking for a plate. It takes the user name and session id from the
 * current session and the device ids from IntegraApp, and stamps the current time as hour, minute,
 * second, then day, month and two-digit year.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class QueryUnParkingOperationRequest {
	
    @SerializedName("u")
    public String user;
    
    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("SessionID")
    public String sessionId;

    @SerializedName("p")
    public String plate;
    
    @SerializedName("d")
    public String date;
    
    /**
     * Private, so instances come only from getRequest.
     */
    private QueryUnParkingOperationRequest() {}

    public static QueryUnParkingOperationRequest getRequest(String plate){
    	QueryUnParkingOperationRequest request = new QueryUnParkingOperationRequest();
    	request.user = SessionManager.session().userName;
    	request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        request.sessionId = SessionManager.session().sessionId;
        request.plate = plate;
        DateTime today = new DateTime();
        // Formats in the default time zone with no separators, using the same pattern as the other
        // Joda-based requests.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("HHmmssddMMyy");
        request.date =  fmt.print(today);
        return request;  
    }
}
