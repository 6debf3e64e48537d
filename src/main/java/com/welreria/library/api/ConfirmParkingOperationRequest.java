/*
 * Builds the body for confirming a parking operation. It does not extend BaseRequest, but
 * getRequest fills the same "u", "IMEI", "WIFIMAC" and "SessionID" keys itself from SessionManager
 * and IntegraApp. It also sets the plate, sector, tariff type, amount, time and the operation's
 * start and end dates.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ConfirmParkingOperationRequest {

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

    @SerializedName("g")
    public String parkingSector;

    @SerializedName("ad")
    public String tariffType;

    @SerializedName("d")
    public String date;

    @SerializedName("q")
    public int amount;

    @SerializedName("t")
    public int time;

    /**
     * Sent exactly as the caller gives it; unlike date, this class does not format it.
     */
    @SerializedName("bd")
    public String initialDate;

    @SerializedName("ed")
    public String endDate;

    @SerializedName("gps")
    public Location gps;

    /**
     * The only way to build an instance, since the constructor is private; the "d" timestamp is
     * taken when this runs, while the start and end dates are strings supplied by the caller.
     */
    public static ConfirmParkingOperationRequest getRequest(String plate, String parkingSector, String tariffType,
    		int amount, int time, String initialDate, String stepEndDate) {
    	ConfirmParkingOperationRequest request = new ConfirmParkingOperationRequest();
        request.user = SessionManager.session().userName;
        request.imei = IntegraApp.getImei();
        request.wifimac = IntegraApp.getWifiMac();
        request.sessionId = SessionManager.session().sessionId;
        request.plate = plate;
        request.parkingSector = parkingSector;
        request.tariffType = tariffType;
        // The same twelve-digit HHmmssddMMyy local-time stamp that the other confirm requests use.
        request.date = DateTimeFormat.forPattern("HHmmssddMMyy").print(new DateTime());
        request.amount = amount;
        request.time = time;
        request.initialDate = initialDate;
        request.endDate = stepEndDate;
        return request;
    }

    private ConfirmParkingOperationRequest() {
    }
}
