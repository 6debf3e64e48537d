/*
 * Recharge reply: result, amounts, new balance, recharge id and the service, card and tax fees
 * with their labels and add flags. It is Serializable so the whole reply can be passed on as one
 * object.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryRechargeResponse implements Serializable {
	@SerializedName("r")
	public int result;

	@SerializedName("quantity")
	public int quantity;

	@SerializedName("coupval")
	public int coupVal;

	@SerializedName("freeval")
	public String freeVal;

	@SerializedName("vat")
	public String vat;

	@SerializedName("newbal")
	public int newBal;

	@SerializedName("rechargeid")
	public String rechargeId;

	@SerializedName("ServFeeLbl")
	public String serviceFeeLabel;

	@SerializedName("ServFee")
	public int serviceFee;

	@SerializedName("CCFeeLbl")
	public String creditCardFeeLabel;

	@SerializedName("CCFee")
	public int creditCardFee;

	@SerializedName("TAXLbl")
	public String taxFeeLabel;

	@SerializedName("TAX")
	public int taxFee;

	@SerializedName("CCTotalChargeLbl")
	public String totalFeeLabel;

	@SerializedName("CCTotalCharge")
	public int totalFee;
	
	/**
	 * Starts as false, so a reply without this key reads as not enabled. The same applies to the
	 * two flags below.
	 */
	@SerializedName("IsServFeeeToBeAdded")
	public Boolean serviceFeeIsEnabled = false;
	
	@SerializedName("IsCCFeeToBeAdded")
	public Boolean creditCardFeeIsEnabled = false;
	
	@SerializedName("IsTAXToBeAdded")
	public Boolean taxFeeIsEnabled = false;
}
