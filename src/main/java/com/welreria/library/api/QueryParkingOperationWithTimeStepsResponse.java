/*
 * Parking price quote: the tariff, the minimum and maximum amount with their times, up to three
 * button step amounts with labels, and a table of time steps. Each limit and step carries two
 * amounts, a base quantity and a user quantity, much like the q/qch key pairs. exchangeRate and
 * currency are sent alongside them. No conversion is done here.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryParkingOperationWithTimeStepsResponse {

	@SerializedName("r")
	public int result;

	@SerializedName("ad")
	public int tariffType;

	@SerializedName("at")
	public int amountTime;

	@SerializedName("aq")
	public int amountQuantity;

	@SerializedName("di")
	public String initialDate;

	@SerializedName("cur")
	public String currency;

	/**
	 * Float rate as sent by the server; no arithmetic here uses it.
	 */
	@SerializedName("chng")
	public float exchangeRate;

	@SerializedName("q1")
	public int minimumAmount;

	@SerializedName("t1")
	public String minimumTime;

	@SerializedName("qch1")
	public int minimumAmountUser;

	@SerializedName("q2")
	public int maximumAmount;

	@SerializedName("t2")
	public String maximumTime;

	@SerializedName("qch2")
	public int maximumAmountUser;

	/**
	 * Boxed, so a missing button step stays null rather than 0; the same holds for the second and
	 * third steps.
	 */
	@SerializedName("btn1step")
	public Integer firstStepAmount;

	@SerializedName("btn1steplit")
	public String firstStepAmountDescription;

	@SerializedName("btn2step")
	public Integer secondStepAmount;

	@SerializedName("btn2steplit")
	public String secondStepAmountDescription;

	@SerializedName("btn3step")
	public Integer thirdStepAmount;

	@SerializedName("btn3steplit")
	public String thirdStepAmountDescription;
	
	@SerializedName("cityShortDesc")
	public String cityDescription;
	
	@SerializedName("o")
	public String operationType;
	
	/**
	 * Boxed, so a missing offset stays null.
	 */
	@SerializedName("utc_offset")
	public Integer utcOffset;
	
	@SerializedName("steps")
	public Steps tariffSteps;
	
	/**
	 * Wrapper matching the nested steps/step structure of the reply; the list inside may be null.
	 */
	public class Steps {
		@SerializedName("step")
		private List<Step> steps;
		
		public List<Step> getSteps(){
			return this.steps;
		}
	}
	
	/**
	 * One row of the tariff table: a time, its two amounts and the tariff date string.
	 */
	public class Step{
		@SerializedName("t")
       	private int time;
		@SerializedName("q")
       	private int quantity;
		@SerializedName("qch")
       	private int quantityUser;
		@SerializedName("d")
       	private String tariffDate;
		
		public int getTime(){
			return this.time;
		}
		
		public int getQuantity(){
			return this.quantity;
		}
		
		public int getQuantityUser(){
			return this.quantityUser;
		}
		
		public String getTariffDate(){
			return this.tariffDate;
		}
       }
	
	/**
	 * Returns null when the reply has no steps element.
	 */
	public Steps getTariffSteps(){
		return this.tariffSteps;
	}

	public String getCurrency(){
		return this.currency;
	}
}
