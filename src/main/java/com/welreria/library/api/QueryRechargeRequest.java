package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

/**
 * Recharge request by coupon, QR code or amount with the default payment method.
 */
public class QueryRechargeRequest extends BaseRequest {

	/* Default Payment Method Type */
	public static final int TYPE_DEFAULT_PAYMENT_METHOD = 0;
	/* QR Code */
	public static final int TYPE_QR_CODE = 1;
	/* Coupon Number */
	public static final int TYPE_COUPON_NUMBER = 2;
	
	@SerializedName("typeid")
	public int typeId;

	/*
	 * Este campo tiene el número de cupón o el código QR, dependiendo 
	 * del valor que tenga el campo typeid.
	 */
	@SerializedName("code")
	public String code;
	
	@SerializedName("q")
	public Integer quantity;

	/**
	 * For QR or coupon: code is read according to typeId. quantity stays null.
	 */
	public static QueryRechargeRequest getRequest(int typeId, String code){
		QueryRechargeRequest query = new QueryRechargeRequest();
		query.typeId = typeId;
		query.code = code;
		return query;
	}
	
	/**
	 * For the default payment method: code stays null and only the amount is sent.
	 */
	public static QueryRechargeRequest getRequest(int quantity){
		QueryRechargeRequest query = new QueryRechargeRequest();
		query.typeId = TYPE_DEFAULT_PAYMENT_METHOD;
		query.quantity = quantity;
		return query;
	}
}
