/*
 * Builds the request for the tariffs available to a plate in a parking zone. It uses session and
 * device identity, a fixed version string and a timestamp from java.text instead of Joda.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QueryParkingTariffsRequest  {
	
    @SerializedName("u")
    public String userName;        

    @SerializedName("IMEI")
    public String imei;            

    @SerializedName("WIFIMAC")
    public String wifimac;            

    @SerializedName("SessionID")
    public String sessionId;           

    @SerializedName("p")
    public String plateNum;            

    @SerializedName("vers")
    public String vers;          

    @SerializedName("d")
    public String date;         

    @SerializedName("g")
    public long parkingZone;

    /**
     * Creates a new SimpleDateFormat on each call, because that class is not thread-safe.
     * Locale.US keeps the digits in ASCII whatever the device locale is. Uses the default time
     * zone.
     */
    private static String buildStringDate(Date date) {
  	  SimpleDateFormat df = new SimpleDateFormat("HHmmssddMMyy",Locale.US);
  	  return df.format(date);
    }
    
    public static QueryParkingTariffsRequest getQueryParkingTariffsRequest(String plateNum, long parkingZone){
		QueryParkingTariffsRequest body = new QueryParkingTariffsRequest();
		body.userName = SessionManager.session().userName;
		body.imei = IntegraApp.getImei();
		body.wifimac = IntegraApp.getWifiMac();
		body.sessionId = SessionManager.session().sessionId;
		body.plateNum = plateNum;
		body.parkingZone = parkingZone;
		body.date = buildStringDate(new Date());
		// Fixed version string sent with every tariff query.
		body.vers = "1.0";
		return body;  	
    }

}
