/*
 * Plain mutable holder of public fields with no behavior of its own. It covers login, parking
 * sector and plate, a last location with its time, personal and address data, payment and recharge
 * settings, and a set of card-transaction strings. The boxed Integer fields can be null, which
 * keeps "not set" apart from zero.
 */
package com.welreria.library.model;

import android.location.Location;

import org.joda.time.DateTime;

public class UserAccount {
	public String userName;
	public String password;
	public String driver;
	public String sectorParking;
	public String sectorParkingDesc;
	public String licensePlate;
	public Location ulocation;
	public DateTime udatetimelocation;
	public Integer ccchargedquantity;
	public String ccchargerevert;
	public String _currency;
	public String firstName;
	public String lastName;
	public String license;
	public Integer licenseState;
	public Integer country;
	public String cellNumber;
	public String email;
	public Integer _autamo;
	public Integer _autrecharge;
	public Integer _autbelow;
	public Integer paymeth;
	public String street;
	public String number;
	public String city;
	public String postalCode;
	public String state;
	public Integer subscriptionType;
	public String tariffID;
	public String tariffIDDesc;
	public Integer RefundMoney;
	/**
	 * The card-transaction fields are all kept as strings, including the expiry month and year.
	 */
	public String ekashu_transaction_id;
	public String ekashu_card_reference;
	public String ekashu_card_hash;
	public String ekashu_masked_card_number;
	public String ekashu_expires_end_month;
	public String ekashu_expires_end_year;
	public String ekashu_card_scheme;
	public String ekashu_auto_confirm;
	public String ekashu_auth_code;
	public String ekashu_auth_result;
	public String ekashu_reference;
	public String ekashu_duplicate_check;
	public String ekashu_date_time_local_fmt;
}
