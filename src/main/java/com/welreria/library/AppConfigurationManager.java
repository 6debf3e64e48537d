/*
 * Keeps one app-wide configuration object, loaded lazily from private shared preferences and
 * written back as a single JSON string. getInstance creates the manager on demand.
 * getConfiguration parses the stored JSON with Gson on first use, or builds defaults from a new
 * QueryCityResponse when nothing is stored, and caches the result. saveAppConfiguration replaces
 * that cache and serializes the object back under the same preference key. AppConfiguration is the
 * nested data holder: a flat set of switches, limits and format strings with getters and setters,
 * filled either by Gson or by its constructor from city options.
 */
package com.welreria.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.welreria.library.api.QueryCityResponse;

import java.util.List;

public class AppConfigurationManager {

	/**
	 * The same string names both the preferences file and the one key inside it that holds the
	 * whole configuration as JSON.
	 */
	private static final String PREFS_APP_CONFIGURATION = "app configuration preferences";

	static private AppConfigurationManager instance = null;
	private SharedPreferences prefs;

	/**
	 * In-memory copy shared by every caller of getConfiguration; null until the first read, then
	 * replaced by each save.
	 */
	private AppConfiguration configuration;



	/**
	 * Opens the private preferences file through IntegraApp.getContext(), so that context must
	 * already be available before the first getInstance call.
	 */
	private AppConfigurationManager() {
		prefs = IntegraApp.getContext().getSharedPreferences(PREFS_APP_CONFIGURATION, Context.MODE_PRIVATE);
	}


	/**
	 * The first call creates the manager; every later call returns that same instance and its
	 * cached configuration.
	 */
	public static AppConfigurationManager getInstance() {
		if (null == instance)
			instance = new AppConfigurationManager();

		return instance;
	}


	/**
	 * Parses preferences only on the first call and returns the same object afterwards. Setter
	 * changes made on it are therefore seen by all callers at once, but they reach storage only
	 * when saveAppConfiguration is called.
	 */
	public AppConfiguration getConfiguration() {
		if (null == configuration) {
			configuration = parseConfig();
		}
		return configuration;
	}


	/**
	 * Stored JSON takes priority over defaults. Malformed stored JSON makes Gson throw rather than
	 * fall back to the defaults branch.
	 */
	private AppConfiguration parseConfig() {
		AppConfiguration result;

		String json = prefs.getString(PREFS_APP_CONFIGURATION, null);

		if (null != json) {
			Gson gson = new Gson();
			// Gson matches JSON keys to the @SerializedName values, and matches fields without
			// that annotation, such as minutesBeforeUpdate, by their Java field names. Renaming an
			// unannotated field therefore loses its saved value on the next load.
			result = gson.fromJson(json, AppConfiguration.class);
		}
		else {
			//In case of first time application installation
			QueryCityResponse response = new QueryCityResponse();
			// Nothing is written back here, so each new process takes this branch again until
			// saveAppConfiguration has stored a JSON string.
			result = new AppConfiguration(response.getDefaults());
		}

		return result;
	}


	/**
	 * The cache is updated before anything is written, so getConfiguration hands out the new
	 * object even before it has been serialized.
	 */
	public void saveAppConfiguration(AppConfiguration config) {
		configuration = config;

		Gson gson = new Gson();
		String json = gson.toJson(config);
		saveAppConfiguration(json);
	}


	/**
	 * commit writes to storage synchronously on the calling thread before returning.
	 */
	private void saveAppConfiguration(String config) {
		prefs.edit().putString(PREFS_APP_CONFIGURATION, config).commit();
	}





	/**
	 * Flat data holder that Gson reads and writes as a whole; it is built either from a city
	 * options object by the constructor or from stored JSON.
	 */
	public static class AppConfiguration {

		/**
		 * MOST has the same value 1 as GPS, so an int holding 1 matches both constants.
		 */
		public final static int MOST   = 1;

		public final static int GPS     = 1;
		public final static int LAST    = 2;
		public final static int DEFAULT = 3;

		//switches
		@SerializedName("AppBranding")
		private int 		appBranding;
		/**
		 * These true values, like citySelectionEnabled = 1, are not touched by the city options
		 * constructor, so every configuration built there keeps them.
		 */
		@SerializedName("CheckForSavedInfo")
		private boolean 	checkForSavedInfo = true;
		@SerializedName("IsNewUserEnabled")
		private boolean 	isNewUserEnabled = true;
		@SerializedName("IsRegisterUserEnabled")
		private boolean 	isRegisterUserEnabled = true;
		@SerializedName("IsAnonymousUserEnabled")
		private boolean 	isAnonymousUserEnabled = true;
		@SerializedName("CitySelectionEnabled")
		private int 		citySelectionEnabled = 1;

		@SerializedName("IsParkOperEnabled")
		private boolean 	isParkOperEnabled;
		/**
		 * maxNumOfParkOperations and the other maximums below are not set by the constructor, so
		 * they stay 0 unless a setter or stored JSON supplies them.
		 */
		@SerializedName("MaxNumOfParkOperations")
		private int 		maxNumOfParkOperations;

		@SerializedName("IsLeaveOperEnabled")
		private boolean 	isLeaveOperEnabled;
		@SerializedName("MaxNumOfLeaveOperations")
		private int 		maxNumOfLeaveOperations;

		@SerializedName("IsTicketOperEnabled")
		private boolean 	isTicketOperEnabled;
		@SerializedName("MaxNumOfTicketPayments")
		private int 		maxNumOfTicketPayments;

		@SerializedName("IsMoreEnabled")
		private boolean 	isMoreEnabled;
		private boolean 	isCurrentOperationsEnabled;
		private boolean 	isHistoryOperationsEnabled;
		private boolean 	isOcuppationEnabled;
		private boolean 	isBackEnabled;

		@SerializedName("IsRechOperEnabled")
		private boolean 	isRechOperEnabled;

		@SerializedName("IsPayByPlateEnabled")
		private boolean 	isPayByPlateEnabled;
		
		/**
		 * Unlike most int inputs, this value is copied from the city options unchanged instead of
		 * being compared with 1.
		 */
		@SerializedName("ST_USER_PARK_PlateListCriteria")
		private int 		ST_USER_PARK_PlateListCriteria;

		/**
		 * String counterpart that the constructor never fills; it stays null unless set or loaded.
		 */
		@SerializedName("ST_USER_PARK_SELECT_PLATE_PlateListCriteria")
		private String  ST_USER_PARK_SELECT_PLATE_PlateListCriteria;
		
		@SerializedName("NumberOfPlates")
		private int 		numberOfPlates;

		@SerializedName("IsZoneBySpaceEnabled")
		private boolean 	isZoneBySpaceEnabled;
		@SerializedName("IsZoneByZAndSEnabled")
		private boolean 	isZoneByZAndSEnabled;
		@SerializedName("IsZoneByQREnabled")
		private boolean 	isZoneByQREnabled;
		@SerializedName("IsZoneByMAPEnabled")
		private boolean 	isZoneByMAPEnabled;

		@SerializedName("IsSpaceFormatEnabled")
		private boolean 	isSpaceFormatEnabled;
		@SerializedName("RequiredFormat")
		private String 		requiredFormat;

		@SerializedName("IsZoneRequiered")
		private boolean		isZoneRequiered;
		@SerializedName("IsSectorRequiered")
		private boolean		isSectorRequiered;
		/**
		 * Copied unchanged from cityOpt.parkbyzascrit, so any int value can appear here.
		 */
		@SerializedName("ParkByZaScriterion")
		private int 		parkByZaScriterion;

		/* ZAndS default params */
		@SerializedName("IsDefaultZAndS")
		private boolean 	isDefaultZAndS;
		/**
		 * The constructor leaves this and defaultSector at 0, and isDefaultZAndS at false, unless
		 * a setter or stored JSON provides them.
		 */
		@SerializedName("DefaultZone")
		private int 		defaultZone;
		@SerializedName("DefaultSector")
		private int 		defaultSector;

		@SerializedName("IsQRFormatEnabled")
		private boolean		isQRFormatEnabled;
		@SerializedName("QRFormat")
		private String		QRFormat;

		/**
		 * The map layer switch and MAPFormat are not set by the constructor; they start as false
		 * and null.
		 */
		@SerializedName("IsMapLayerEnabled")
		private boolean		isMapLayerEnabled;
		@SerializedName("MAPFormat")
		private String		MAPFormat;

		@SerializedName("MaxNumTariffPerPage")
		private int 		maxNumTariffPerPage;

		/**
		 * Starts true, like isIncButtonEnabled and isWheelEnabled, because the constructor leaves
		 * these switches alone.
		 */
		@SerializedName("IsBarEnabled")
		private boolean		isBarEnabled = true;
		@SerializedName("BarFormat")
		private String		barFormat;

		@SerializedName("IsIncButtonEnabled")
		private boolean		isIncButtonEnabled = true;
		@SerializedName("ButtonIncrements")
		private String		buttonIncrements;

		@SerializedName("IsWheelEnabled")
		private boolean		isWheelEnabled = true;

		@SerializedName("IsTickNumEnabled")
		private boolean		isTickNumEnabled;
		@SerializedName("IsTickQREnabled")
		private boolean		isTickQREnabled;
		@SerializedName("IsRechQREnabled")
		private boolean		isRechQREnabled;
		@SerializedName("IsRechCodeEnabled")
		private boolean		isRechCodeEnabled;

		@SerializedName("IsRechDefEnabled")
		private boolean		isRechDefEnabled;
		@SerializedName("RechDefMeanOfPayment")
		private String rechDefMeanOfPayment;
		/**
		 * Stays null when the city options carry no rechdefvalues; otherwise it refers to that
		 * same list object, not a copy.
		 */
		@SerializedName("RechargeDefValues")
		private List<Integer> rechargeDefValues;

		@SerializedName("IsRechSummaryEnabled")
		private boolean isRechSummaryEnabled;

		private int  minutesBeforeUpdate;
		private boolean isFastTariffSelectionEnabled;
		private int localParkingExpireNotificationMinutes;


		/**
		 * Each int switch in cityOpt becomes true only when it equals exactly 1. For example,
		 * parken 1 gives isParkOperEnabled true, while 0 or 2 give false. cityOpt must be
		 * non-null, because its fields are read directly.
		 */
		public AppConfiguration(QueryCityResponse.CityOpt cityOpt) {
			minutesBeforeUpdate = 5;
			isFastTariffSelectionEnabled = false;
			localParkingExpireNotificationMinutes = 5;

			isParkOperEnabled = (cityOpt.parken == 1);
			isLeaveOperEnabled = (cityOpt.leaven == 1);
			isTicketOperEnabled = (cityOpt.ticken == 1);
			isRechOperEnabled = (cityOpt.rechen == 1);
			isMoreEnabled = (cityOpt.moren == 1);
			isCurrentOperationsEnabled = (cityOpt.curopen == 1);
			isHistoryOperationsEnabled = (cityOpt.hisopen == 1);
			isOcuppationEnabled = (cityOpt.ocupen == 1);
			isBackEnabled = (cityOpt.backen == 1);
			isPayByPlateEnabled = (cityOpt.parkpbpen == 1);
			// Plate list criterion, zone-and-sector criterion and tariffs per page are copied as
			// raw ints rather than turned into switches.
			ST_USER_PARK_PlateListCriteria = cityOpt.parkpblist;
			isZoneBySpaceEnabled = (cityOpt.parkbyspaceen == 1);
			isZoneByZAndSEnabled = (cityOpt.parkbyzasen == 1);
			isZoneByQREnabled = (cityOpt.parkbyqren == 1);
			isZoneByMAPEnabled = (cityOpt.parkbymapen == 1);
			isSpaceFormatEnabled = (cityOpt.parkbyspformen == 1);
			// Format strings are copied as given, including null.
			requiredFormat = cityOpt.parkbyspform;
			isZoneRequiered = (cityOpt.parkbyzaszoneman == 1);
			isSectorRequiered = (cityOpt.parkbyzassectorman == 1);
			parkByZaScriterion = cityOpt.parkbyzascrit;
			isQRFormatEnabled = (cityOpt.parkbyqrforman == 1);
			QRFormat = cityOpt.parkbyqrform;
			maxNumTariffPerPage = cityOpt.parkmultarifnum;
			isTickNumEnabled = (cityOpt.ticknumen == 1);
			isTickQREnabled = (cityOpt.tickqren == 1);
			isRechQREnabled = (cityOpt.rechqren == 1);
			isRechCodeEnabled = (cityOpt.rechcoen == 1);
			isRechDefEnabled = (cityOpt.rechdefen == 1);

			// The guard is needed because rechdefvalues is dereferenced to reach its values list;
			// a missing list would otherwise throw NullPointerException.
			if (null != cityOpt.rechdefvalues) {
				rechargeDefValues = cityOpt.rechdefvalues.values;
			}
		}


		public int getAppBranding() {
			return appBranding;
		}
        public void setAppBranding(int value) {
            appBranding = value;
        }


		public boolean isCheckForSavedInfo() {
			return checkForSavedInfo;
		}
        public void setCheckForSavedInfo(boolean value) {
            checkForSavedInfo = value;
        }


		public boolean isNewUserEnabled() {
			return isNewUserEnabled;
		}
        public void setNewUserEnabled(boolean value) {
            isNewUserEnabled = value;
        }


		public boolean isRegisterUserEnabled() {
			return isRegisterUserEnabled;
		}
        public void setRegisterUserEnabled(boolean value) {
            isRegisterUserEnabled = value;
        }


		public boolean isAnonymousUserEnabled() {
			return isAnonymousUserEnabled;
		}
        public void setAnonymousUserEnabled(boolean value) {
            isAnonymousUserEnabled = value;
        }


		/**
		 * Returns an int, initially 1, unlike the boolean switches around it.
		 */
		public int getCitySelectionEnabled() {
			return citySelectionEnabled;
		}
        public void setCitySelectionEnabled(int value) {
            citySelectionEnabled = value;
        }


		public boolean isParkOperEnabled() {
			return isParkOperEnabled;
		}
        public void setParkOperEnabled(boolean value) {
            isParkOperEnabled = value;
        }


		public int getMaxNumOfParkOperations() {
			return maxNumOfParkOperations;
		}
        public void setMaxNumOfParkOperations(int value) {
            maxNumOfParkOperations = value;
        }


		public boolean isLeaveOperEnabled() {
			return isLeaveOperEnabled;
		}
        public void setLeaveOperEnabled(boolean value) {
            isLeaveOperEnabled = value;
        }


		public int getMaxNumOfLeaveOperations() {
			return maxNumOfLeaveOperations;
		}
        public void setMaxNumOfLeaveOperations(int value) {
            maxNumOfLeaveOperations = value;
        }


		public boolean isTicketOperEnabled() {
			return isTicketOperEnabled;
		}
        public void setTicketOperEnabled(boolean value) {
            isTicketOperEnabled = value;
        }


		public int getMaxNumOfTicketPayments() {
			return maxNumOfTicketPayments;
		}
        public void setMaxNumOfTicketPayments(int value) {
            maxNumOfTicketPayments = value;
        }


		public boolean isMoreEnabled() {
			return isMoreEnabled;
		}
        public void setMoreEnabled(boolean value) {
            isMoreEnabled = value;
        }


		public boolean isCurrentOperationsEnabled() {
			return isCurrentOperationsEnabled;
		}
        public void setCurrentOperationsEnabled(boolean value) {
            isCurrentOperationsEnabled = value;
        }


		public boolean isHistoryOperationsEnabled() {
			return isHistoryOperationsEnabled;
		}
        public void setHistoryOperationsEnabled(boolean value) {
            isHistoryOperationsEnabled = value;
        }


		public boolean isOcuppationEnabled() {
			return isOcuppationEnabled;
		}
        public void setOcuppationEnabled(boolean value) {
            isOcuppationEnabled = value;
        }


		public boolean isBackEnabled() {
			return isBackEnabled;
		}
        public void setBackEnabled(boolean value) {
            isBackEnabled = value;
        }


		public boolean isRechOperEnabled() {
			return isRechOperEnabled;
		}
        public void setRechOperEnabled(boolean value) {
            isRechOperEnabled = value;
        }


		public boolean isPayByPlateEnabled() {
			return isPayByPlateEnabled;
		}
        public void setPayByPlateEnabled(boolean value) {
            isPayByPlateEnabled = value;
        }


		public int getST_USER_PARK_PlateListCriteria() {
			return ST_USER_PARK_PlateListCriteria;
		}
        public void setST_USER_PARK_PlateListCriteria(int value) {
            ST_USER_PARK_PlateListCriteria = value;
        }

		public String getST_USER_PARK_SELECT_PLATE_PlateListCriteria() {
			return ST_USER_PARK_SELECT_PLATE_PlateListCriteria;
		}

		public void setST_USER_PARK_SELECT_PLATE_PlateListCriteria(String ST_USER_PARK_SELECT_PLATE_PlateListCriteria) {
			this.ST_USER_PARK_SELECT_PLATE_PlateListCriteria = ST_USER_PARK_SELECT_PLATE_PlateListCriteria;
		}


		public int getNumberOfPlates() {
			return numberOfPlates;
		}
        public void setNumberOfPlates(int value) {
            numberOfPlates = value;
        }

		public boolean isZoneBySpaceEnabled() {
			return isZoneBySpaceEnabled;
		}
        public void setZoneBySpaceEnabled(boolean value) {
            isZoneBySpaceEnabled = value;
        }


		public boolean isZoneByZAndSEnabled() {
			return isZoneByZAndSEnabled;
		}
        public void setZoneByZAndSEnabled(boolean value) {
            isZoneByZAndSEnabled = value;
        }


		public boolean isZoneByQREnabled() {
			return isZoneByQREnabled;
		}
        public void setZoneByQREnabled(boolean value) {
            isZoneByQREnabled = value;
        }


		public boolean isZoneByMAPEnabled() {
			return isZoneByMAPEnabled;
		}
        public void setZoneByMAPEnabled(boolean value) {
            isZoneByMAPEnabled = value;
        }


		public boolean isSpaceFormatEnabled() {
			return isSpaceFormatEnabled;
		}
        public void setSpaceFormatEnabled(boolean value) {
            isSpaceFormatEnabled = value;
        }


		public String getRequiredFormat() {
			return requiredFormat;
		}
        public void setRequiredFormat(String value) {
            requiredFormat = value;
        }


		public boolean isZoneRequiered() {
			return isZoneRequiered;
		}
        public void setZoneRequiered(boolean value) {
            isZoneRequiered = value;
        }


		public boolean isSectorRequiered() {
			return isSectorRequiered;
		}

		public int getParkByZaScriterion() {
			return parkByZaScriterion;
		}

        public void setParkByZaScriterion(int parkByZaScriterion) {
            this.parkByZaScriterion = parkByZaScriterion;
        }

        public void setSectorRequiered(boolean value) {
            isSectorRequiered = value;
        }


		public boolean isDefaultZAndS() {
			return isDefaultZAndS;
		}
        public void setDefaultZAndS(boolean value) {
            isDefaultZAndS = value;
        }


		public int getDefaultZone() {
			return defaultZone;
		}
        public void setDefaultZone(int value) {
            defaultZone = value;
        }


		public int getDefaultSector() {
			return defaultSector;
		}
        public void setDefaultSector(int value) {
            defaultSector = value;
        }

		public boolean isQRFormatEnabled() {
			return isQRFormatEnabled;
		}

		public void setQRFormatEnabled(boolean QRFormatEnabled) {
			isQRFormatEnabled = QRFormatEnabled;
		}

		public String getQRFormat() {
			return QRFormat;
		}

		public void setQRFormat(String QRFormat) {
			this.QRFormat = QRFormat;
		}

		public boolean isMapLayerEnabled() {
			return isMapLayerEnabled;
		}

		public void setMapLayerEnabled(boolean mapLayerEnabled) {
			isMapLayerEnabled = mapLayerEnabled;
		}

		public String getMAPFormat() {
			return MAPFormat;
		}

		public void setMAPFormat(String MAPFormat) {
			this.MAPFormat = MAPFormat;
		}

		public int getMaxNumTariffPerPage() {
			return maxNumTariffPerPage;
		}

		public void setMaxNumTariffPerPage(int maxNumTariffPerPage) {
			this.maxNumTariffPerPage = maxNumTariffPerPage;
		}

		public boolean isBarEnabled() {
			return isBarEnabled;
		}

		public void setBarEnabled(boolean barEnabled) {
			isBarEnabled = barEnabled;
		}

		public String getBarFormat() {
			return barFormat;
		}

		public void setBarFormat(String barFormat) {
			this.barFormat = barFormat;
		}

		public boolean isIncButtonEnabled() {
			return isIncButtonEnabled;
		}

		public void setIncButtonEnabled(boolean incButtonEnabled) {
			isIncButtonEnabled = incButtonEnabled;
		}

		public String getButtonIncrements() {
			return buttonIncrements;
		}

		public void setButtonIncrements(String buttonIncrements) {
			this.buttonIncrements = buttonIncrements;
		}

		public boolean isWheelEnabled() {
			return isWheelEnabled;
		}

		public void setWheelEnabled(boolean wheelEnabled) {
			isWheelEnabled = wheelEnabled;
		}

		public boolean isTickNumEnabled() {
			return isTickNumEnabled;
		}

		public void setTickNumEnabled(boolean tickNumEnabled) {
			isTickNumEnabled = tickNumEnabled;
		}

		public boolean isTickQREnabled() {
			return isTickQREnabled;
		}

		public void setTickQREnabled(boolean tickQREnabled) {
			isTickQREnabled = tickQREnabled;
		}

		public boolean isRechQREnabled() {
			return isRechQREnabled;
		}

		public void setRechQREnabled(boolean rechQREnabled) {
			isRechQREnabled = rechQREnabled;
		}

		public boolean isRechDefEnabled() {
			return isRechDefEnabled;
		}

		public void setRechDefEnabled(boolean rechDefEnabled) {
			isRechDefEnabled = rechDefEnabled;
		}

		public boolean isRechCodeEnabled() {
			return isRechCodeEnabled;
		}

		public void setRechCodeEnabled(boolean rechCodeEnabled) {
			isRechCodeEnabled = rechCodeEnabled;
		}

		public String getRechDefMeanOfPayment() {
			return rechDefMeanOfPayment;
		}

		public void setRechDefMeanOfPayment(String rechDefMeanOfPayment) {
			this.rechDefMeanOfPayment = rechDefMeanOfPayment;
		}

		/**
		 * Returns the stored list itself, so changing it changes the cached configuration and what
		 * the next save writes.
		 */
		public List<Integer> getRechargeDefValues() {
			return rechargeDefValues;
		}

		public void setRechargeDefValues(List<Integer> rechargeDefValues) {
			this.rechargeDefValues = rechargeDefValues;
		}

		public boolean isRechSummaryEnabled() {
			return isRechSummaryEnabled;
		}

		public void setRechSummaryEnabled(boolean rechSummaryEnabled) {
			isRechSummaryEnabled = rechSummaryEnabled;
		}

		/**
		 * Is 5 when the configuration was built from city options; otherwise it holds whatever was
		 * stored or set.
		 */
		public int getMinutesBeforeUpdate() {
			return minutesBeforeUpdate;
		}

		public void setMinutesBeforeUpdate(int minutesBeforeUpdate) {
			this.minutesBeforeUpdate = minutesBeforeUpdate;
		}

		public boolean isFastTariffSelectionEnabled() {
			return isFastTariffSelectionEnabled;
		}

		public void setFastTariffSelectionEnabled(boolean fastTariffSelectionEnabled) {
			isFastTariffSelectionEnabled = fastTariffSelectionEnabled;
		}

		/**
		 * Has no setter, so the value is either 5 from the constructor or whatever stored JSON
		 * holds.
		 */
		public int getLocalParkingExpireNotificationMinutes() {
			return localParkingExpireNotificationMinutes;
		}
	}
}
