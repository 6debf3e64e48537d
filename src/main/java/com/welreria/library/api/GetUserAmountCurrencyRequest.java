/*
 * Builds an amount and currency query from a subscription type, a country code and an Android
 * location; vers is fixed at "1.0".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;

public class GetUserAmountCurrencyRequest {

	@SerializedName("IMEI")
	public String imei = IntegraApp.getImei();

	@SerializedName("WIFIMAC")
	public String wifimac = IntegraApp.getWifiMac();

    @SerializedName("vers")
    public String vers = "1.0";

	@SerializedName("subscription_type")
	private Integer subscriptionType;

	@SerializedName("ccode")
	private Integer country;

	@SerializedName("gps")
	public Location gps;

	/**
	 * The Android location is fully qualified because the unqualified Location here is this
	 * package's own class, the type of gps.
	 */
	public GetUserAmountCurrencyRequest(Integer subscriptionType, Integer country, android.location.Location location) {
		this.subscriptionType = subscriptionType;
		this.country = country;
		// Converts each coordinate with String.valueOf, so a latitude of 40.5 becomes "40.5"; a
		// null location still yields a Location object, with both values null.
		gps = new Location(location != null ? String.valueOf(location.getLatitude()) : null,
						   location != null ? String.valueOf(location.getLongitude()) : null);
	}
}
