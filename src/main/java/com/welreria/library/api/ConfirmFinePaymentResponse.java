/*
 * Reply to a fine payment: the result code under "r" and the new balance under "newbal".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmFinePaymentResponse {

    @SerializedName("r")
    public int result;

    @SerializedName("newbal")
    public int newbal;
}
