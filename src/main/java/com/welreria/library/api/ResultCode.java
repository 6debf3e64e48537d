/*
 * Lists the integer result codes a server reply can carry: 1 means success, and every error is
 * negative, running from -1 to -35 with -10 unused. The response classes here expose such a code
 * as an int field named result under the key r. Codes -13 to -18 each reject one field of a new
 * registration, -21 and -22 reject a duplicate cell number or email, and -29 to -32 reject a
 * recharge payment means or code.
 */
package com.welreria.library.api;

public class ResultCode {
    public static final int OK = 1;
    public static final int INVALID_AUTHENTICATION_HASH = -1;
    public static final int ERROR_EXTENSION_IS_NOT_POSSIBLE = -2;
    public static final int ERROR_PLATE_HAS_NOT_WAITED_ENOUGH = -3;
    public static final int ERROR_PLATE_NO_RIGHTS_UNPARKING = -4;
    public static final int ERROR_FINE_NUMBER_NOT_FOUND = -5;
    public static final int ERROR_FINE_TYPE_IS_NOT_PAYABLE = -6;

    public static final int ERROR_PAYMENT_PERIOD_HAS_EXPIRED = -7;//The time window has expired to pay the fine
    public static final int ERROR_FINE_NUMBER_ALREADY_PAID = -8;//The fine has already been paid
    public static final int ERROR_GENERIC = -9;

    public static final int ERROR_INVALID_AUTHENTICATION = -11;
    public static final int ERROR_LOGIN_MAXIMUM_NUMBER_OF_TRIALS_REACHED = -12;

    public static final int ERROR_REGISTER_NEW_WRONG_FNAME = -13;
    public static final int ERROR_REGISTER_NEW_WRONG_LNAME = -14;
    public static final int ERROR_REGISTER_NEW_WRONG_LICENSE = -15;
    public static final int ERROR_REGISTER_NEW_WRONG_COUNTRY_CODE = -16;
    public static final int ERROR_REGISTER_NEW_WRONG_CELL_NUMBER = -17;
    public static final int ERROR_REGISTER_NEW_WRONG_EMAIL = -18;

    public static final int ERROR_INVALID_INPUT_PARAMETER = -19;//An input parameter is invalid
    public static final int ERROR_MISSING_INPUT_PARAMETER = -20;//An input parameter is missing

    public static final int ERROR_REGISTER_NEW_CELL_NUMBER_EXISTS = -21;
    public static final int ERROR_REGISTER_NEW_EMAIL_ALREADY_EXISTS = -22;

    public static final int ERROR_RECHARGE_PAYMENT_FAILED = -23;
    public static final int ERROR_RECHARGE_PAYMENT_NOT_SUPPORTED = -24;

    public static final int ERROR_INVALID_CITY = -25;

    public static final int ERROR_USER_NOT_EXIST = -26;

    public static final int ERROR_SESSION_EXPIRED = -27;
    public static final int ERROR_TARIFFS_NOT_AVAILABLE = -28;

    public static final int ERROR_RECHARGE_INVALID_PAYMENT_MEAN = -29;
    public static final int ERROR_RECHARGE_INVALID_CODE = -30;
    public static final int ERROR_RECHARGE_EXPIRED_CODE = -31;
    public static final int ERROR_RECHARGE_CODE_ALREADY_USED = -32;
    public static final int ERROR_NOT_ENOUGH_BALANCE = -33;

    public static final int ERROR_RESIDENT_PARKING_EXHAUSTED = -34;
    public static final int ERROR_OPERATION_EXPIRED = -35;
}
