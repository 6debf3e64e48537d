/*
 * Holds one ticket record filled by Gson from JSON under short key names. fromBundle rebuilds a
 * record from a Bundle that uses the same keys.
 */
package com.welreria.library.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketDetails implements Serializable {
    /**
     * Each key is both the JSON field name and the Bundle key.
     */
    public static final String QUANTITY = "q";
    public static final String CURRENCY = "cur";
    public static final String LICENSE_PLATE = "lp";
    public static final String DATE = "d";
    public static final String LIMIT = "df";
    public static final String ARTICLE_TYPE = "ta";
    public static final String ARTICLE_DESCRIPTION = "dta";
    public static final String ARTICLE_EXCHANGE = "chng";
    public static final String ARTICLE_USER_QUANTITY = "qch";

    @SerializedName(QUANTITY)
    public int quantity;

    @SerializedName(CURRENCY)
    public String currency;

    @SerializedName(LICENSE_PLATE)
    public String licensePlate;

    @SerializedName(DATE)
    public String date;

    @SerializedName(LIMIT)
    public String limit;

    @SerializedName(ARTICLE_TYPE)
    public String articleType;

    @SerializedName(ARTICLE_DESCRIPTION)
    public String articleDescription;

    @SerializedName(ARTICLE_EXCHANGE)
    public float exchange;

    @SerializedName(ARTICLE_USER_QUANTITY)
    public int userQuantity;

    /**
     * Quantity must be stored in the Bundle as a string. It is parsed with no catch, so a missing
     * or non-numeric value throws NumberFormatException to the caller. Exchange and userQuantity
     * are read as a float and an int, and default to 0 when absent. The remaining strings become
     * null when absent.
     */
    public static TicketDetails fromBundle(Bundle bundle) {
        TicketDetails ticketDetails = new TicketDetails();
        ticketDetails.quantity = Integer.parseInt(bundle.getString(QUANTITY));
        ticketDetails.currency = bundle.getString(CURRENCY);
        ticketDetails.licensePlate = bundle.getString(LICENSE_PLATE);
        ticketDetails.date = bundle.getString(DATE);
        ticketDetails.limit = bundle.getString(LIMIT);
        ticketDetails.articleType = bundle.getString(ARTICLE_TYPE);
        ticketDetails.articleDescription = bundle.getString(ARTICLE_DESCRIPTION);
        ticketDetails.exchange = bundle.getFloat(ARTICLE_EXCHANGE);
        ticketDetails.userQuantity = bundle.getInt(ARTICLE_USER_QUANTITY);

        return ticketDetails;
    }
}
