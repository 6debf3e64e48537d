/*
 * Builds the request that sends a push id to the server, taking user and session id from the
 * current session and the device identifiers from IntegraApp.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class UpdatePushIdRequest {

    @SerializedName("u")
    public String user;

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("WIFIMAC")
    public String wifimac;

    @SerializedName("SessionID")
    public String sessionId;

    @SerializedName("pushID")
    public String pushId;

    @SerializedName("vers")
    public String version;

    public static UpdatePushIdRequest getRequest(String pushId) {
        UpdatePushIdRequest result = new UpdatePushIdRequest();
        // When anonymous, the session's name and id are both null, so these fields are sent as
        // null.
        result.user = SessionManager.session().userName;
        result.imei = IntegraApp.getImei();
        result.wifimac = IntegraApp.getWifiMac();
        result.sessionId = SessionManager.session().sessionId;
        result.pushId = pushId;
        // The version is always the fixed string "1.0".
        result.version = "1.0";
        return result;
    }

}
