/*
 * Reply to a recharge: result code, new balance, and the auto-recharge flag, threshold and amount
 * as objects, so each is null when its key is missing.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmRechargeResponse {

    @SerializedName("r")
    public int result;

    @SerializedName("newbal")
    public int newBal;

    @SerializedName("autorech")
    public Boolean autoRecharge;

    @SerializedName("autbelow")
    public Integer autoRechargeBelow;

    @SerializedName("autamo")
    public Integer autoRechargeAmount;
}
