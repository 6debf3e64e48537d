/*
 * Builds a quick sign-up body from a UserAccount. Field initializers first set OSID, the device
 * IMEI and Wi-Fi MAC, the system language, a user type and zeroed auto-recharge values. getRequest
 * then copies over them the account's password, plate, contact data, subscription type, payment
 * method, first charged quantity, the ekashu_ payment fields and the auto-recharge settings.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.IntegraApp;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.LangUtils;

public class ConfirmUserQuickDataRequest {

    /**
     * Value sent as OSID.
     */
    public static final int ANDROID = 1;

	/**
	 * Value sent under the UserType key; it equals ANDROID as a number, but the two constants fill
	 * different fields.
	 */
	public static final int EXPRESS = 1;
    
    @SerializedName("OSID")
    private Integer OSID = ANDROID;

    @SerializedName("IMEI")
    public String imei = IntegraApp.getImei();

    @SerializedName("WIFIMAC")
    public String wifimac = IntegraApp.getWifiMac();

    @SerializedName("pass")
    private String password;

    @SerializedName("license")
    private String licensePlate;

    @SerializedName("ccode")
    private Integer country;

    @SerializedName("phone")
    private String cellNumber;

    @SerializedName("email")
    private String email;

    @SerializedName("subscription_type")
    private Integer subscriptionType;

    /**
     * These zero defaults last only until getRequest, which overwrites all three with the
     * UserAccount values; a null from the account replaces the 0.
     */
    @SerializedName("autrech")
    private Integer autrech = 0;

    @SerializedName("autbelow")
    private Integer autbelow = 0;

    @SerializedName("autamo")
    private Integer autamo = 0;

    private Integer ccchargedquantity;

    @SerializedName("paymeth")
    private Integer payMethod;

    private Integer UserType = EXPRESS;

    @SerializedName("lang")
    public Integer osLanguage = LangUtils.getSystemLanguageId();

    private String ekashu_reference;

    private String ekashu_auth_code;

    private String ekashu_auth_result;

    private String ekashu_card_hash;

    private String ekashu_card_reference;

    private String ekashu_card_scheme;

    private String ekashu_date_time_local_fmt;

    private String ekashu_masked_card_number;

    private String ekashu_transaction_id;

    private String ekashu_expires_end_month;

    private String ekashu_expires_end_year;

	/**
	 * Assigns every private field except OSID and UserType, which keep their initializer values;
	 * the password is sent as given under "pass".
	 */
	public static ConfirmUserQuickDataRequest getRequest(UserAccount userAccount) {

		ConfirmUserQuickDataRequest request = new ConfirmUserQuickDataRequest();

		// Datos del usuario
		request.password = userAccount.password;
		request.licensePlate = userAccount.licensePlate;
		request.country = userAccount.country;
		request.cellNumber = userAccount.cellNumber;
		request.email = userAccount.email;
		request.subscriptionType = userAccount.subscriptionType;
		request.payMethod = userAccount.paymeth;

		// Datos del pago realizado con eKashu
		request.ekashu_reference = userAccount.ekashu_reference;
		request.ekashu_auth_code = userAccount.ekashu_auth_code;
		request.ekashu_auth_result = userAccount.ekashu_auth_result;
		request.ekashu_card_hash = userAccount.ekashu_card_hash;
		request.ekashu_card_reference = userAccount.ekashu_card_reference;
		request.ekashu_card_scheme = userAccount.ekashu_card_scheme;
		request.ekashu_date_time_local_fmt = userAccount.ekashu_date_time_local_fmt;
		request.ekashu_masked_card_number = userAccount.ekashu_masked_card_number;
		request.ekashu_transaction_id = userAccount.ekashu_transaction_id;
		request.ekashu_expires_end_month = userAccount.ekashu_expires_end_month;
		request.ekashu_expires_end_year = userAccount.ekashu_expires_end_year;

		//Datos de la primera recarga
		request.ccchargedquantity = userAccount.ccchargedquantity;

		// Parametos de autorecarga
		request.autamo = userAccount._autamo;
		request.autbelow = userAccount._autbelow;
		request.autrech = userAccount._autrecharge;
		
        return request;
    }
}
