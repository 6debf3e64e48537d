/*
 * Reply to a parking confirmation: the result code under "r" and the new balance under "newbal".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmParkingOperationResponse {

    @SerializedName("r")
    public int result;

    @SerializedName("newbal")
    public int newBalance;
}
