/*
 * Fine details inherited from TicketDetails, plus the result code and the city's short
 * description; it is Serializable so the whole reply can be stored or passed on as one object.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.TicketDetails;

import java.io.Serializable;

public class QueryFinePaymentQuantityResponse extends TicketDetails implements
		Serializable {

	@SerializedName("cityShortDesc")
	public String cityDescription;

	@SerializedName("r")
	public int result;
}
