/*
 * Reply giving a quantity, a currency, a refund amount and three integer lists, each wrapped in a
 * Value object whose JSON holds the list under "value".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserAmountCurrencyResponse {

	/**
	 * Matches JSON such as {"value":[5,10,20]}; if the key is absent, the list stays null.
	 */
	public class Value {
		public List<Integer> value;
	}

	@SerializedName("r")
	public int result;

	@SerializedName("q")
	public int quantity;

	@SerializedName("curr")
	public String currency;

	@SerializedName("rechdefvalues")
	public Value rechdefvalues;

	@SerializedName("RefundMoney")
	public int RefundMoney;

	@SerializedName("val_autbelow")
	public Value val_autbelow;

	@SerializedName("val_autamo")
	public Value val_autamo;
}
