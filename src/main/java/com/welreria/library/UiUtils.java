/*
 * Maps web-service result codes to message resources and formats money amounts and server date
 * strings for display. Every money format goes through formatMoney(int, String); the other
 * overloads feed it currencies read from the UserModel singleton. Dates go through
 * getDateTimeFromString and the private format helper, so a null or empty date gives "" instead of
 * an exception. Times follow the device's 12- or 24-hour setting, read through the context
 * IntegraApp keeps.
 */
package com.welreria.library;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.text.format.DateFormat;

import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserModel;

/**
 * Formatting shared by the screens. Server dates come as "HHmmssddMMyy"; money amounts are
 * integers in hundredths of the currency.
 */
public class UiUtils {

	/**
	 * Fields in order: hour, minute, second, day, month and two-digit year, with no separators.
	 * Joda formatters are immutable, so one static instance serves every call.
	 */
	private static final DateTimeFormatter SERVER_DATE = DateTimeFormat.forPattern("HHmmssddMMyy");

	/**
	 * The message for a result code of the web service; codes with no message of their own,
	 * and transport errors, give R.string.error_server.
	 */
	public static int getErrorMessageId(int resultCode) {
		// Several codes share one message: the five cases before R.string.error_system fall
		// through to it, and so do the three login failures before R.string.ul_error_fail.
		switch (resultCode) {
		case ResultCode.OK: return R.string.pt_summary_error_no_error;
		case ResultCode.INVALID_AUTHENTICATION_HASH:
		case ResultCode.ERROR_PLATE_HAS_NOT_WAITED_ENOUGH:
		case ResultCode.ERROR_GENERIC:
		case ResultCode.ERROR_INVALID_INPUT_PARAMETER:
		case ResultCode.ERROR_MISSING_INPUT_PARAMETER: return R.string.error_system;
		case ResultCode.ERROR_EXTENSION_IS_NOT_POSSIBLE: return R.string.upsr_increase_expire;
		case ResultCode.ERROR_PLATE_NO_RIGHTS_UNPARKING: return R.string.error_plate_no_rights_unparking;
		case ResultCode.ERROR_FINE_NUMBER_NOT_FOUND: return R.string.pt_summary_error_fine_number_not_found;
		case ResultCode.ERROR_FINE_TYPE_IS_NOT_PAYABLE: return R.string.pt_summary_error_fine_type_is_not_payable;
		case ResultCode.ERROR_PAYMENT_PERIOD_HAS_EXPIRED: return R.string.pt_summary_error_payment_period_has_expired;
		case ResultCode.ERROR_FINE_NUMBER_ALREADY_PAID: return R.string.pt_summary_error_fine_number_already_paid;
		case ResultCode.ERROR_INVALID_AUTHENTICATION:
		case ResultCode.ERROR_LOGIN_MAXIMUM_NUMBER_OF_TRIALS_REACHED:
		case ResultCode.ERROR_USER_NOT_EXIST: return R.string.ul_error_fail;
		case ResultCode.ERROR_REGISTER_NEW_WRONG_FNAME: return R.string.urs_error_first_name;
		case ResultCode.ERROR_REGISTER_NEW_WRONG_LNAME: return R.string.urs_error_last_name;
		case ResultCode.ERROR_REGISTER_NEW_WRONG_LICENSE: return R.string.urs_error_license_number;
		case ResultCode.ERROR_REGISTER_NEW_WRONG_COUNTRY_CODE: return R.string.urs_error_country_code;
		case ResultCode.ERROR_REGISTER_NEW_WRONG_CELL_NUMBER: return R.string.urs_error_cell_number;
		case ResultCode.ERROR_REGISTER_NEW_WRONG_EMAIL: return R.string.urs_error_email;
		case ResultCode.ERROR_REGISTER_NEW_CELL_NUMBER_EXISTS: return R.string.urs_error_cell_number_exists;
		case ResultCode.ERROR_REGISTER_NEW_EMAIL_ALREADY_EXISTS: return R.string.urs_error_email_exists;
		case ResultCode.ERROR_RECHARGE_PAYMENT_FAILED: return R.string.urech_summary_error_payment_failed;
		case ResultCode.ERROR_RECHARGE_PAYMENT_NOT_SUPPORTED: return R.string.urech_summary_error_payment_not_supported;
		case ResultCode.ERROR_INVALID_CITY: return R.string.ul_error_invalid_city;
		case ResultCode.ERROR_SESSION_EXPIRED: return R.string.error_session_expired;
		case ResultCode.ERROR_TARIFFS_NOT_AVAILABLE: return R.string.upt_error_tariffs_not_available;
		case ResultCode.ERROR_RECHARGE_INVALID_PAYMENT_MEAN: return R.string.urech_summary_error_invalid_payment_mean;
		case ResultCode.ERROR_RECHARGE_INVALID_CODE: return R.string.urech_summary_error_invalid_code;
		case ResultCode.ERROR_RECHARGE_EXPIRED_CODE: return R.string.urech_summary_error_expired_code;
		case ResultCode.ERROR_RECHARGE_CODE_ALREADY_USED: return R.string.urech_summary_error_code_already_used;
		case ResultCode.ERROR_NOT_ENOUGH_BALANCE: return R.string.upsr_error_not_enough_balance;
		case ResultCode.ERROR_RESIDENT_PARKING_EXHAUSTED: return R.string.upsr_error_resident_parking_exhausted;
		case ResultCode.ERROR_OPERATION_EXPIRED: return R.string.error_operation_expired;
		default: return R.string.error_server;
		}
	}

	/** The amount in the user's own currency. */
	public static String formatMoney(int amount) {
		// The currency comes from the current user's info; a null currency prints the bare number.
		return formatMoney(amount, UserModel.single().getUserInfo().getCurrency());
	}

	public static String formatMoney(int amount, String currency) {
		// Divides by 100.0 and rounds to two places in the US locale, so the decimal sign is
		// always a dot: 1250 gives "12.50" and -5 gives "-0.05".
		String value = String.format(Locale.US, "%.2f", amount / 100.0);
		return currency == null ? value : value + " " + currency;
	}

	/**
	 * The amount in the city's currency, followed by the user's amount when the user pays in
	 * another currency.
	 */
	public static String formatMoney(int userAmount, int cityAmount, String cityCurrency) {
		String city = formatMoney(cityAmount, cityCurrency);
		String userCurrency = UserModel.single().getUserInfo().getCurrency();
		// The user's figure is left out when it is zero, when the user has no currency or when it
		// matches the city's. For example, 1000 and 1150 with "EUR" for a user paying in "USD"
		// give "11.50 EUR (10.00 USD)".
		if (userAmount == 0 || userCurrency == null || userCurrency.equals(cityCurrency)) {
			return city;
		}
		return city + " (" + formatMoney(userAmount, userCurrency) + ")";
	}

	/** Null for an empty or missing date. */
	public static DateTime getDateTimeFromString(String date) {
		if (date == null || date.length() == 0) {
			return null;
		}
		// A string that does not match the pattern makes parseDateTime throw
		// IllegalArgumentException, and nothing here catches it.
		return SERVER_DATE.parseDateTime(date);
	}

	/** Minutes as hours and minutes, "1:05" for 65. */
	public static String formatMinutes(int minutes) {
		// Uses integer division and remainder, and hours do not wrap at 24: 1500 gives "25:00".
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	public static boolean timeIn24format() {
		return DateFormat.is24HourFormat(IntegraApp.getContext());
	}

	public static String formatDate(String date) {
		return format(date, "dd/MM/yyyy");
	}

	public static String formatTime(String date) {
		// "hh:mm a" gives a 12-hour clock followed by an AM/PM marker.
		return format(date, timeIn24format() ? "HH:mm" : "hh:mm a");
	}

	public static String formatTimeDate(String date) {
		// Time comes first, then the date, separated by one space.
		return format(date, (timeIn24format() ? "HH:mm" : "hh:mm a") + " dd/MM/yyyy");
	}

	public static String getTimeOnly(String date) {
		return formatTime(date);
	}

	private static String format(String date, String pattern) {
		DateTime dateTime = getDateTimeFromString(date);
		// Text is rendered in the US locale, so the AM/PM marker is in English whatever the device
		// language is.
		return dateTime == null ? "" : dateTime.toString(pattern, Locale.US);
	}
}
