/*
 * Holds the reply to an unparking query, with Gson mapping the short JSON keys r, t, d1, d2, exp
 * and q onto these named fields.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class QueryUnParkingOperationResponse {
    @SerializedName("r")
    public int result;

    @SerializedName("t")
    public int tariffTime;

    @SerializedName("d1")
    public String initialDate;

    @SerializedName("d2")
    public String endDate;

    @SerializedName("exp")
    public int parkingexpired;

    @SerializedName("q")
    public int quantity;
}
