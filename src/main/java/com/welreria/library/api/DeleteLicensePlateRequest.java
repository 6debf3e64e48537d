/*
 * Builds a request to delete a licence plate, sent under "license" alongside the session and
 * device fields that BaseRequest fills in at construction.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class DeleteLicensePlateRequest extends BaseRequest {

    @SerializedName("license")
    public String licensePlate;

    public static DeleteLicensePlateRequest getRequest(String licensePlate) {
        DeleteLicensePlateRequest request = new DeleteLicensePlateRequest();
        request.licensePlate = licensePlate;
        return request;
    }
}
