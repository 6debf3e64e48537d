/*
 * Gson-mapped list of the user's operations. The type constants match UserOperation.operationType.
 * getOperationsList flattens the nested wrapper into a plain list.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryOperationListResponse {
	
	/**
	 * Values seen in the "ot" field of each operation.
	 */
	public static final int PARKING_OPERATION    = 1;
	public static final int PARKING_EXTENSION    = 2;
	public static final int REFUND_OPERATION     = 3;
	public static final int FINE_OPERATION       = 4;
	public static final int RECHARGE_OPERATION   = 5;
	public static final int SERVICE_CHARGE       = 6;
	public static final int OPERATION_DISCOUNT   = 7;
	
	@SerializedName("r")
	public int resultCode;
	
	@SerializedName("useropers")
	public UserOperations userOperations;
	
	public class UserOperations{
		@SerializedName("userope")
		public List<UserOperation> userOperationList;
	}
	
	/**
	 * Returns null when the wrapper is missing, and also when the wrapper has no "userope" list,
	 * so callers must check for null.
	 */
	public List<UserOperation> getOperationsList(){
		return userOperations != null ? userOperations.userOperationList : null;
	}
	
	public class UserOperation {
		
		/**
		 * Raw int flag; showPreviousBalance() treats only 1 as true.
		 */
		@SerializedName("st")
		public int showPreviousBalance;
		
		@SerializedName("bd")
		public String beginDate;
		
		@SerializedName("ed")
		public String endDate;
		
		@SerializedName("d")
		public String date;
		
		@SerializedName("t")
		public int time;
		
		@SerializedName("ad")
		public String tariffType;
		
		@SerializedName("g")
		public String parkingZone;
		
		/**
		 * Two plate fields arrive under separate keys, "p" and "lp"; each is mapped as received.
		 */
		@SerializedName("p")
		public String plate;
		
		@SerializedName("lp")
		public String licensePlate;

		@SerializedName("f")
		public String fineNumber;

		/**
		 * Amount charged in the user's currency (cur_user); cityAmount below holds the amount in
		 * the city's currency (cur_city).
		 */
		@SerializedName("q_user")
		public int userAmount;
		
		@SerializedName("cur_user")
		public String userCurrency;
		
		@SerializedName("q_city")
		public int cityAmount;

		@SerializedName("cur_city")
		public String cityCurrency;
		
		@SerializedName("ot")
		public int operationType;
		
		/**
		 * Boxed, so it stays null when the reply omits the key.
		 */
		@SerializedName("srcIdent")
		public Integer sourceIdentification;
		
		@SerializedName("srcType")
		public Integer typeOfSource;
		
		@SerializedName("cityID")
		public int cityId;
		
		@SerializedName("cityShortDesc")
		public String cityDescription;
		
		@SerializedName("bal_before")
		public int userPreviousBalance;
		
		/**
		 * Any value other than 1, including a missing field that defaults to 0, gives false.
		 */
		public boolean showPreviousBalance() {
			return showPreviousBalance == 1;
		}
	}
	
}
