/*
 * Builds a recharge confirmation on top of BaseRequest's session fields; getRequest sets only the
 * recharge ID and the quantity.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmRechargeRequest extends BaseRequest {

    @SerializedName("q")
    public int quantity;

    @SerializedName("gps")
    public Location gps;

    @SerializedName("rechargeid")
    public String rechargeId;

    /**
     * Primitive, so it is 0 unless set; the auto-recharge threshold and amount are Integer and
     * stay null unless a caller assigns them.
     */
    @SerializedName("autrech")
    public int autoRecharge;

    @SerializedName("autbelow")
    public Integer autoRechargeBelow;

    @SerializedName("autamo")
    public Integer autoRechargeAmount;

    public static ConfirmRechargeRequest getRequest(String rechargeId, int quantity) {
        ConfirmRechargeRequest request = new ConfirmRechargeRequest();
        request.rechargeId = rechargeId;
        request.quantity = quantity;
        return request;
    }
}
