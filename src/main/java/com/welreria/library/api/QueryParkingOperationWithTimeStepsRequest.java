/*
 * Builds the request that asks for parking prices with time steps for one plate in one sector and
 * tariff. It takes the user name and session id from the current session, the device ids from
 * IntegraApp, and stamps the current time. The instance can be created only through getRequest.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class QueryParkingOperationWithTimeStepsRequest {
 	    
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

	@SerializedName("g")
	public String parkingSector;
	
	@SerializedName("ad")
	public String tariffType;
		
    
    private QueryParkingOperationWithTimeStepsRequest() {}
    
    public static QueryParkingOperationWithTimeStepsRequest getRequest(String plate, String zone, String tariffType){
    	QueryParkingOperationWithTimeStepsRequest request = new QueryParkingOperationWithTimeStepsRequest();
    	request.user = SessionManager.session().userName;
    	request.imei = IntegraApp.getImei();
    	request.wifimac = IntegraApp.getWifiMac();
        request.sessionId = SessionManager.session().sessionId;
        request.plate = plate;
        DateTime today = new DateTime();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("HHmmssddMMyy");
        // Joda pattern in the default time zone: hour, minute, second, then day, month and
        // two-digit year.
        request.date =  fmt.print(today);
        // The zone argument goes into the "g" field, which is named parkingSector here.
        request.parkingSector = zone;
        request.tariffType = tariffType;
        return request;  	
    }
    
}
