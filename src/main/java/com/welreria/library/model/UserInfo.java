/*
 * Account and city data that Gson fills from a JSON reply, with nested classes mirroring the
 * reply's nested objects. The accessors flatten those layers for callers: plates, messages, the
 * removal-confirmation flag and the payment method. Several accessors dereference userData
 * directly, so a reply without "userDATA" makes them throw.
 */
package com.welreria.library.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	private static final String TAG = "UserInfo";

	@SerializedName("cur")
	private String currency;
	@SerializedName("cur_city")
	private String cityCurrency;
	@SerializedName("bal")
	private int balance;
	@SerializedName("cityID")
	private String cityId;
	@SerializedName("cityShortDesc")
	private String cityDescription;
	@SerializedName("cityVERS")
	private String cityVersion;
	@SerializedName("cityZONES")
	private String cityZones;
	@SerializedName("ucode")
	private String ucode;
	@SerializedName("userDATA")
	private UserData userData;
	@SerializedName("userMSG")
	private UserMSG userMessages;

	public int getBalance() {
		return balance;
	}

	public void setBalance(int cur_balance) {
		balance = cur_balance;
	}

	public String getCityId() {
		return cityId;
	}

	/**
	 * Reads the city id from the UserModel singleton's user info, not from this instance. The
	 * value "12" gives 12, while a non-numeric or null id is logged and gives 0.
	 */
	public int getIntCityId() {
		int cityIdInt = 0;
		try {
			cityIdInt = Integer.parseInt(UserModel.single().getUserInfo()
					.getCityId());

		} catch (NumberFormatException e) {
			com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
		}
		return cityIdInt;
	}

	public String getCityDescription() {
		return cityDescription;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCityCurrency() {
		return cityCurrency;
	}

	/**
	 * Returns a new empty list when the reply had no message block. Otherwise it returns the
	 * parsed list itself, not a copy.
	 */
	public List<UserMessage> getUserMessages() {
		return userMessages != null ? userMessages.getUserticks().getMessages()
				: new ArrayList<UserMessage>();
	}

	/**
	 * Returns a new empty list when the reply had no plates object. Otherwise it returns the
	 * stored list directly, so changes to it affect this object.
	 */
	public List<String> getUserPlateNumbers() {
		List<String> licensePlates = new ArrayList<String>();
		if(userData.userLicensePlates!=null)
			licensePlates = userData.userLicensePlates.licensePlates;
		
		return licensePlates;
	}

	/**
	 * True only when the flag is exactly 1. A missing plates object, a null flag or any other
	 * value gives false.
	 */
	public boolean confirmBeforeRemoving() {
		return userData.userLicensePlates!=null
				&& userData.userLicensePlates.confirmBeforeDelete!=null
				&& userData.userLicensePlates.confirmBeforeDelete == 1;
	}

	public UserData getUserData() {
		return this.userData;
	}

	/**
	 * Payment method codes as sent in "paymeth". isPayMethodUnknown treats -1, 0 and 5 as unknown.
	 */
	public class UserData {
		public static final int PAYMENT_METHOD_UNKNOWN_1 = -1;
		public static final int PAYMENT_METHOD_UNKNOWN_2 = 0;
		public static final int PAYMENT_METHOD_CARD_RECURRENT = 1;
		public static final int PAYMENT_METHOD_PAYPAL_RECURRENT = 2;
		public static final int PAYMENT_METHOD_CARD = 3;
		public static final int PAYMENT_METHOD_PAYPAL = 4;
		public static final int PAYMENT_METHOD_UNKNOWN_3 = 5;
		@SerializedName("ccpan")
		public String creditCardPAN;
		@SerializedName("userpreferences")
		public UserPreferences userPreferences;
		@SerializedName("userlp")
		private UserLicensePlates userLicensePlates;
		@SerializedName("paymeth")
		public int paymentMethod;
				
		/**
		 * Set by updateAutorecharge and ORed into isAutoRecharged.
		 */
		private boolean tempAutoRechargeUpdate=false;
		
		/**
		 * True for the recurring card or PayPal codes (1 or 2), or when the flag is set. For
		 * example, with method 3 and no flag it is false, and after updateAutorecharge(true) it is
		 * true. Passing false cannot turn off a recurring method.
		 */
		public boolean isAutoRecharged()
		{
			return paymentMethod==PAYMENT_METHOD_CARD_RECURRENT
					|| paymentMethod==PAYMENT_METHOD_PAYPAL_RECURRENT
					|| tempAutoRechargeUpdate;
		}
		
		/**
		 * Records the choice in the flag and returns its argument unchanged.
		 */
		public boolean updateAutorecharge(boolean autoRecharge)
		{
			// Stored with the rest of the user info by UserModel.updateAutorecharge.
			tempAutoRechargeUpdate=autoRecharge;
			return autoRecharge;
		}

		public final boolean isPayPal()
		{
			return paymentMethod==PAYMENT_METHOD_PAYPAL_RECURRENT
					|| paymentMethod==PAYMENT_METHOD_PAYPAL;
		}
		
		public final boolean isPayMethodUnknown()
		{
			return paymentMethod==PAYMENT_METHOD_UNKNOWN_1
					|| paymentMethod==PAYMENT_METHOD_UNKNOWN_2
					|| paymentMethod==PAYMENT_METHOD_UNKNOWN_3;
		}
		
		public final int getPaymentMethod() {
			return paymentMethod;
		}
		
		/**
		 * Mirrors the "userlp" object, which holds the plate list and the confirmation flag read
		 * by the outer accessors.
		 */
		private class UserLicensePlates {
			@SerializedName("lp")
			private List<String> licensePlates;
			@SerializedName("confirmationtodelete")
			private Integer confirmBeforeDelete;
		}

		public class UserPreferences {
			@SerializedName("lup")
			public String lastUsedPlate;
			@SerializedName("mup")
			public String mostUsedPlate;
			@SerializedName("luz")
			public String lastUsedZone;
			@SerializedName("muz")
			public String mostUsedZone;
		}
	}
	
	/**
	 * First of two wrapper levels that mirror the JSON nesting "userMSG", then "userticks", then
	 * the "usertick" list.
	 */
	public class UserMSG {
		@SerializedName("userticks")
		private UserTicks userticks;

		public UserTicks getUserticks() {
			return userticks;
		}
	}

	public class UserTicks {
		@SerializedName("usertick")
		private List<UserMessage> messages;

		public List<UserMessage> getMessages() {
			return messages;
		}
	}

}
