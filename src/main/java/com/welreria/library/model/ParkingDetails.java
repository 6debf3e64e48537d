/*
 * Holds one parking record that Gson fills from JSON using the short key names. The same keys move
 * a record through an Android Bundle, where getBundle writes it and fromBundle reads it back.
 */
package com.welreria.library.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParkingDetails implements Serializable {
    private static final String TAG = "ParkingDetails";

    /**
     * Each key is both the JSON field name and the Bundle key, so changing one changes both
     * formats.
     */
    public static final String PLATE = "p";
    public static final String PARKING_SECTOR = "g";
    public static final String TARIFF_TYPE = "ad";
    public static final String TARIFF_DESC = "adesc";
    public static final String BEGINNING_DATE = "bd";
    public static final String QUANTITY = "q";
    public static final String CURRENCY = "cur";
    public static final String PAYED_TIME = "t";
    public static final String END_DATE = "ed";

    @SerializedName(PLATE)
    public String plate;

    @SerializedName(PARKING_SECTOR)
    public String  parkingSector;

    @SerializedName(TARIFF_TYPE)
    public String  tariffType;

    @SerializedName(TARIFF_DESC)
    public String tariffDesc;

    @SerializedName(BEGINNING_DATE)
    public String beginningDate;

    @SerializedName(QUANTITY)
    public int quantity;

    @SerializedName(CURRENCY)
    public String currency;

    @SerializedName(PAYED_TIME)
    public int payedTime;

    @SerializedName(END_DATE)
    public String endDate;

    /**
     * Stores every value as a string, with the two ints converted by Integer.toString. Currency is
     * left out when it is null or empty, so fromBundle then reads it as null.
     */
    public static Bundle getBundle(String plate, String parkingSector, String tariffType, String beginningDate,
                                   int quantity, String currency, int payedTime, String endDate, String tariffDesc) {

        Bundle bundle = new Bundle();
        bundle.putString(PLATE, plate);
        bundle.putString(PARKING_SECTOR, parkingSector);
        bundle.putString(TARIFF_TYPE, tariffType);
        bundle.putString(TARIFF_DESC, tariffDesc);
        bundle.putString(BEGINNING_DATE, beginningDate);
        bundle.putString(QUANTITY, Integer.toString(quantity));
        if (!TextUtils.isEmpty(currency))
            bundle.putString(CURRENCY, currency);
        bundle.putString(PAYED_TIME, Integer.toString(payedTime));
        bundle.putString(END_DATE, endDate);

        return bundle;
    }

    /**
     * Reverses getBundle: strings are copied as they are, and a missing key gives null. The two
     * ints are parsed in order inside one try, so a bad quantity skips payedTime as well. For
     * example, quantity "abc" leaves both at 0, and the failure is only logged. A missing quantity
     * key also lands in the catch, because Integer.parseInt(null) throws NumberFormatException.
     */
    public static ParkingDetails fromBundle (Bundle bundle)
    {
        ParkingDetails result = new ParkingDetails();

        result.plate = bundle.getString(PLATE);
        result.parkingSector = bundle.getString(PARKING_SECTOR);
        result.tariffType = bundle.getString(TARIFF_TYPE);
        result.tariffDesc = bundle.getString(TARIFF_DESC);
        result.beginningDate = bundle.getString(BEGINNING_DATE);
        result.currency = bundle.getString(CURRENCY);
        result.endDate = bundle.getString(END_DATE);
        try {
            result.quantity = Integer.parseInt(bundle.getString(QUANTITY));
            result.payedTime = Integer.parseInt(bundle.getString(PAYED_TIME));
        } catch(NumberFormatException e) {
            com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
        }

        return result;
    }
}
