package com.welreria.library;

public class C {

	//app constants
	public static String API_URL;
	/**
	 * Null until setApplicationConstants runs; any code that reads these before then sees null.
	 */
	public static String GCM_SENDER_KEY;
	public static String GCM_API_KEY;
	public static String API_USER;
	public static String API_PASSWORD;
	public static String API_HASH_KEY;

    /**
     * Evaluates to the format string "%23s", which pads to a width of 23, the same as
     * RCH_CODE_MAX_LENGTH.
     */
    public static final String RCH_CODE_MASK = "%23" + "s";
    public static final int RCH_CODE_MAX_LENGTH = 23;

    public static final char TKT_SEPARATOR = '-';
    /**
     * Ticket numbers are at most 15 characters; 5 is the length at which the separator starts to
     * be shown.
     */
    public static final int  TKT_SHOW_DASH_MIN_LENGTH = 5;
	public static final int TKT_NUMBER_MAX_LENGTH = 15;



	/**
	 * Set main behavioral constants of the application.
	 *
	 * @param url API url
	 * @param gcmSenderKey Id of key used for GCM notifications
	 * @param gcmApiKey API key for GCM
	 * @param user API user name
	 * @param password API password
	 * @param hashKey API hash key
	 */
	public static void setApplicationConstants(String url, String gcmSenderKey, String gcmApiKey, String user,
											   String password, String hashKey) {
		// Plain static fields with no synchronization; call this once during startup, before other
		// threads use these values.
		API_URL = url;
		GCM_SENDER_KEY = gcmSenderKey;
		GCM_API_KEY = gcmApiKey;
		API_USER = user;
		API_PASSWORD = password;
		API_HASH_KEY = hashKey;
	}
}
