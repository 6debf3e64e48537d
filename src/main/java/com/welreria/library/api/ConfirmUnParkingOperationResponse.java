/*
 * Reply to ending a parking operation: the result code under "r" and the new balance under
 * "newbal".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmUnParkingOperationResponse {

    @SerializedName("r")
    public int result;

    @SerializedName("newbal")
    public int newBalance;
}
