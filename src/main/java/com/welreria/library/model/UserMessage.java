/*
 * A ticket message that adds a fine number under JSON key "f" to the fields inherited from
 * TicketDetails. The getters read the inherited public fields.
 */
package com.welreria.library.model;

import com.google.gson.annotations.SerializedName;

public class UserMessage extends TicketDetails {

	@SerializedName("f")
	private String fineNumber;

	/**
	 * Fills only the listed fields. Currency, exchange and userQuantity keep their defaults, so
	 * currency is null and the other two are 0.
	 */
	public UserMessage(String fineNumber, String date,
			String licensePlate, int quantity, String limit,
			String articleType, String articleDescription) {
		this.fineNumber = fineNumber;
		this.date = date;
		this.licensePlate = licensePlate;
		this.quantity = quantity;
		this.limit = limit;
		this.articleType = articleType;
		this.articleDescription = articleDescription;
	}

	public String getFineNumber() {
		return fineNumber;
	}

	public String getDate() {
		return date;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getLimit() {
		return limit;
	}

	public String getArticleType() {
		return articleType;
	}

	public String getArticleDescription() {
		return articleDescription;
	}
}
