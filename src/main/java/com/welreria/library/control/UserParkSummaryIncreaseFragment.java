/*
 * Shows a parking summary and, on confirmation, pays for the parking and schedules a reminder
 * alarm. Arguments come in one of three shapes from the fillArgs overloads: flat fields for a new
 * payment, or a JSON ParkingDetails flagged either for the receipt or for the increase screen.
 * onCreateView copies them into fields that every later step reads. The confirm button runs
 * getZoneSectorDescriptions, then detectCoordinatesAndDoRequest, then confirmParkingOperation. A
 * successful reply saves the operation, opens the receipt and sets the alarm. The host activity is
 * cast to FragmentsSwitcher for every screen change, so it has to implement that interface or a
 * ClassCastException is thrown.
 */
package com.welreria.library.control;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.GCMIntentService;
import com.welreria.library.LocationManager;
import com.welreria.library.ParkingExpireReceiver;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmParkingOperationResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.api.QueryParkingTariffsResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.db.OpenDatabaseHelper;
import com.welreria.library.db.Operation;
import com.welreria.library.model.ParkingDetails;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.Log;

import java.sql.SQLException;

import org.joda.time.DateTime;

public class UserParkSummaryIncreaseFragment extends Fragment {
	private static final String TAG = "UserParkSummaryIncreaseFragment";

	/**
	 * Interval between alarm notification and real parking finish
	 */
	public static final int MINUTES_BEFORE_PARKING_EXPIRE = 5;

	/**
	 * These starting values stay in effect only when the fragment gets no arguments. Both argument
	 * paths in onCreateView overwrite plate, parkingSector and tariffType.
	 */
	private String plate = "1111AAA";
	private String parkingSector = "3";
	private String parkingSectorDescr = "";
	private String tariffType = "1";
	private int amount = 60;
	private int time = 60;
	private String startDateTime;
	/**
	 * endDate and endTime hold display text, while stepEndDate keeps the unformatted string that
	 * the alarm and the server request use.
	 */
	private String endDate;
	private String endTime;
	private String initialDate;
	private String stepEndDate;
	private int cityAmount;
	private String cityCurrency;
	private int cityId;

	/**
	 * Filled by getZoneSectorDescriptions from the cached city data before the receipt is built,
	 * and still null when the receipt opens straight from the arguments.
	 */
	private String zoneDescription;
	private String sectorDescription;
	private String tariffDescription;

	private IntegraApiClient client;

	private AQuery aq;
	private ParkingDetails parkingDetails;

	/**
	 * Read with Bundle.getInt, so it becomes 0 when the arguments carry no notification id.
	 */
	private Integer notificationId;

	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_TIME = "time";
	public static final String EXTRA_START_DATE_TIME = "startDateTime";
	public static final String EXTRA_END_DATE = "endDate";
	public static final String EXTRA_END_TIME = "endTime";
	public static final String EXTRA_CITY_ID = "cityId";
	public static final String EXTRA_INITIAL_DATE = "initialDate";
	public static final String EXTRA_STEP_END_DATE = "stepEndDate";
	public static final String EXTRA_CITY_AMOUNT = "cityAmount";
	public static final String EXTRA_CITY_CURRENCY = "cityCurrency";
	public static final String EXTRA_PLATE = "plate";
	public static final String EXTRA_PARKING_SECTOR = "parkingSector";
	public static final String EXTRA_PARKING_SECTOR_DESCR = "parkingSectorDescr";
	public static final String EXTRA_TARIFF_TYPE = "tariffType";
	public static final String EXTRA_TARIFF_DESC = "tariffDesc";
	public static final String EXTRA_JSON_PARKING_DETAILS = "parkingDetailsJson";
	public static final String EXTRA_SHOW_RECEIPT = "showReceipt";
	public static final String EXTRA_SHOW_INCREASE = "showIncrease";
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";

	/**
	 * Create bundle for this fragment. This method must be used instead direct Bundle
	 * construction.
	 */
	public static Bundle fillArgs(String plate, String parkingSector, String zoneSectorDescription, String tariffType, String tariffDesc, int amount, int time,
			String startDateTime, String endDate, String endTime, String initialDate, String stepEndDate, int cityAmount, String cityCurrency) {
		// No JSON key is stored here, so onCreateView takes its flat-field branch and also shows
		// the zone and tariff descriptions.
		Bundle args = new Bundle();
		args.putString(EXTRA_PLATE, plate);
		args.putString(EXTRA_PARKING_SECTOR, parkingSector);
		args.putString(EXTRA_PARKING_SECTOR_DESCR, zoneSectorDescription);
		args.putString(EXTRA_TARIFF_TYPE, tariffType);
		args.putString(EXTRA_TARIFF_DESC, tariffDesc);
		args.putInt(EXTRA_AMOUNT, amount);
		args.putInt(EXTRA_TIME, time);
		args.putString(EXTRA_START_DATE_TIME, startDateTime);
		args.putString(EXTRA_END_DATE, endDate);
		args.putString(EXTRA_END_TIME, endTime);
		args.putString(EXTRA_INITIAL_DATE, initialDate);
		args.putString(EXTRA_STEP_END_DATE, stepEndDate);
		args.putInt(EXTRA_CITY_AMOUNT, cityAmount);
		args.putString(EXTRA_CITY_CURRENCY, cityCurrency);

		return args;
	}

	/**
	 * Create bundle for this fragment. This method must be used instead direct
	 * Bundle construction.
	 */
	public static Bundle fillArgs(ParkingDetails parkingDetails) {
		Bundle args = new Bundle();
		// No city id is stored here, so cityId reads back as 0 in onCreateView.
		args.putBoolean(EXTRA_SHOW_RECEIPT, true);
		String json = new Gson().toJson(parkingDetails);
		args.putString(EXTRA_JSON_PARKING_DETAILS, json);
		return args;
	}

	/**
	 * Create bundle for this fragment. This method must be used instead direct
	 * Bundle construction.
	 */
	public static Bundle fillArgs(ParkingDetails parkingDetails, int cityId) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_CITY_ID, cityId);
		// The increase flag is checked only when the receipt flag is absent or false.
		args.putBoolean(EXTRA_SHOW_INCREASE, true);
		String json = new Gson().toJson(parkingDetails);
		args.putString(EXTRA_JSON_PARKING_DETAILS, json);
		return args;
	}

	/**
	 * Same as {@link #fillArgs(ParkingDetails, int)}, also storing the notification id.
	 */
	public static Bundle fillArgs(ParkingDetails parkingDetails, int cityId, int notificationId) {
		Bundle args = fillArgs(parkingDetails, cityId);
		args.putInt(EXTRA_NOTIFICATION_ID, notificationId);
		return args;
	}

	/**
	 * One listener serves all five bottom buttons and dispatches on the clicked view id.
	 */
	private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				((FragmentsSwitcher) getActivity()).back();
			} else if (id == R.id.btn_confirm) {
				// Starts the confirmation chain: descriptions, then location, then the server
				// request.
				getZoneSectorDescriptions();
			} else if (id == R.id.btn_increase) {
				Fragment fragment = new UserParkTimeFragment();
				// parkingDetails is set only when the arguments carried JSON, and the flat-field
				// path leaves it null.
				fragment.setArguments(UserParkTimeFragment.fillArgs(parkingDetails, cityId));
				((FragmentsSwitcher) getActivity()).switchFragment(fragment);
			} else if (id == R.id.btn_exit) {
				getActivity().finish();
			} else if (id == R.id.btn_menu) {
				backToMainMenu();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating without a parent means layout parameters from the container are not applied to
		// the root view.
		View v = inflater.inflate(R.layout.fr_user_park_summary_receipt, null);

		aq = new AQuery(v);
		client = new IntegraApiClient(aq.getContext());

		Bundle extras = getArguments();
		if (extras != null) {
			// A non-empty JSON string selects the saved-parking path, and its absence falls back
			// to the individual extras.
			String parkingDetailsJson = extras.getString(EXTRA_JSON_PARKING_DETAILS);
			if (!TextUtils.isEmpty(parkingDetailsJson)) {
				Gson gson = new Gson();
				parkingDetails = gson.fromJson(parkingDetailsJson, ParkingDetails.class);

				plate = parkingDetails.plate;
				parkingSector = parkingDetails.parkingSector;
				tariffType = parkingDetails.tariffType;
				tariffDescription = parkingDetails.tariffDesc;

				// The saved-parking path shows the stored quantity and currency through cityAmount
				// and cityCurrency, with amount set to zero.
				amount = 0;
				cityAmount = parkingDetails.quantity;
				cityCurrency = parkingDetails.currency;
				time = parkingDetails.payedTime;
				startDateTime = parkingDetails.beginningDate;
				initialDate = parkingDetails.beginningDate;
				stepEndDate = parkingDetails.endDate;
				// The same end-date string is split into formatted date and time for display,
				// while stepEndDate keeps the original.
				endDate = UiUtils.formatDate(parkingDetails.endDate);
				endTime = UiUtils.formatTime(parkingDetails.endDate);

				cityId = extras.getInt(EXTRA_CITY_ID);
				notificationId = extras.getInt(EXTRA_NOTIFICATION_ID);
				
				// The receipt flag wins over the increase flag. fillReceipt replaces this fragment
				// while its view is still being created.
				if (extras.getBoolean(EXTRA_SHOW_RECEIPT, false)) {
					fillReceipt();
				} else if (extras.getBoolean(EXTRA_SHOW_INCREASE, false)) {
					fillIncrease();
				}
			} else {
				plate = extras.getString(EXTRA_PLATE);
				parkingSector = extras.getString(EXTRA_PARKING_SECTOR);
				parkingSectorDescr = extras.getString(EXTRA_PARKING_SECTOR_DESCR);
				tariffType = extras.getString(EXTRA_TARIFF_TYPE);
				tariffDescription = extras.getString(EXTRA_TARIFF_DESC);

				amount = extras.getInt(EXTRA_AMOUNT);
				time = extras.getInt(EXTRA_TIME);
				startDateTime = extras.getString(EXTRA_START_DATE_TIME);
				endDate = extras.getString(EXTRA_END_DATE);
				endTime = extras.getString(EXTRA_END_TIME);

				initialDate = extras.getString(EXTRA_INITIAL_DATE);
				stepEndDate = extras.getString(EXTRA_STEP_END_DATE);
				cityAmount = extras.getInt(EXTRA_CITY_AMOUNT);
				cityCurrency = extras.getString(EXTRA_CITY_CURRENCY);

				aq.id(R.id.additional_data).visible();
				aq.id(R.id.zone_descr).text(parkingSectorDescr);
				aq.id(R.id.tariff_descr).text(tariffDescription);
			}

			// These display lines run for both argument paths. With no arguments at all, the
			// layout keeps its own texts.
			aq.id(R.id.license_plate).getTextView().setText(plate);
			aq.id(R.id.total_time).getTextView().setText(UiUtils.formatMinutes(time));
			aq.id(R.id.amount).getTextView().setText(UiUtils.formatMoney(amount, cityAmount, cityCurrency));
			aq.id(R.id.start_time).getTextView().setText(UiUtils.formatTime(startDateTime));
			aq.id(R.id.end_date).getTextView().setText(endDate);
			aq.id(R.id.end_time).getTextView().setText(endTime);
		}

		// Listeners are attached even without arguments, so the confirm button then sends the
		// starting field values.
		aq.id(R.id.btn_back).clicked(bottomButtonsListener);
		aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);
		aq.id(R.id.btn_increase).clicked(bottomButtonsListener);
		aq.id(R.id.btn_exit).clicked(bottomButtonsListener);
		aq.id(R.id.btn_menu).clicked(bottomButtonsListener);

		return v;
	}

	/**
	 * Hides back and confirm before showing the chosen button, so a screen that already hid them
	 * ends up with just that button among the three.
	 */
	private void changeUI(int screenTitle, int visibleButton) {
		aq.id(R.id.screen_title).getTextView().setText(getResources().getText(screenTitle));

		aq.id(R.id.btn_back).getView().setVisibility(View.GONE);
		aq.id(R.id.btn_confirm).getView().setVisibility(View.GONE);
		aq.id(visibleButton).getView().setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the receipt from the current field values and replaces this fragment with it.
	 */
	private void fillReceipt() {
		Fragment fragment = new UserParkReceiptFragment();
		fragment.setArguments(UserParkReceiptFragment.fillArgs(plate, stepEndDate, zoneDescription, sectorDescription, tariffDescription, initialDate,
				stepEndDate, UiUtils.formatMoney(amount, cityAmount, cityCurrency)));
		((FragmentsSwitcher) getActivity()).switchFragment(fragment);
	}

	private void fillIncrease() {
		// The increase screen shows the expiry title, colours the end date and time red, and
		// exposes the increase and menu buttons.
		changeUI(R.string.upsr_title_expire, R.id.btn_increase);

		int color = getResources().getColor(R.color.ticket_red);
		aq.id(R.id.end_date).textColor(color);
		aq.id(R.id.end_time).textColor(color);

		aq.id(R.id.btn_menu).getView().setVisibility(View.VISIBLE);
	}

	/**
	 * Sets an alarm that fires the expire receiver a configured number of minutes before
	 * stepEndDate. For example, an end of 18:00 and a setting of 10 minutes gives 18:00 minus
	 * 600000 ms, which is 17:50.
	 */
	private void createAlarm() {
		Intent intent = new Intent(getActivity(), ParkingExpireReceiver.class);
		Bundle extras = ParkingDetails.getBundle(plate, parkingSector, tariffType, startDateTime, cityAmount, cityCurrency, time, stepEndDate,
				tariffDescription);
		String format = getString(R.string.upsr_expire_parking_message);
		String message = String.format(format, plate, UiUtils.formatTimeDate(stepEndDate));
		// The city id comes from the logged-in user's info, not from the cityId field read from
		// the arguments.
		extras.putString(HomeActivity.EXTRA_CITY_ID, UserModel.single().getUserInfo().getCityId());
		extras.putString(GCMIntentService.EXTRA_TYPE, Integer.toString(GCMIntentService.TYPE_PARKING_EXHAUSTED));
		extras.putString("message", message);
		intent.putExtras(extras);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels an existing matching pending intent for
		// this receiver, since intent matching ignores extras, so an alarm set earlier through
		// this method no longer delivers.
		PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		DateTime finishDateTime = UiUtils.getDateTimeFromString(stepEndDate);
		long finishMillis = finishDateTime.getMillis();
		long minutes = AppConfigurationManager.getInstance().getConfiguration().getLocalParkingExpireNotificationMinutes();
		// minutes is a long, so the product is computed in long arithmetic and cannot overflow
		// int.
		long millis = minutes * 60 * 1000;
		long alarmMillis = finishMillis - millis;
		org.joda.time.DateTime alarmDateTime = new org.joda.time.DateTime(alarmMillis);
		Log.d(TAG, "Alert dateTime: " + alarmDateTime + " Finish dateTime: " + finishDateTime);
		// RTC_WAKEUP uses wall-clock time and wakes the device. A trigger time already in the past
		// makes AlarmManager fire at once.
		am.set(AlarmManager.RTC_WAKEUP, alarmMillis, sender);
	}

	/**
	 * The dialog cannot be dismissed without choosing a button. The optional repeat button goes
	 * back one screen, and the menu button always returns to the main menu.
	 */
	private void showDialog(int messageId, boolean backButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messageId).setCancelable(false);

		if (backButton) {
			builder.setPositiveButton(R.string.repeat_last_operation, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					((FragmentsSwitcher) getActivity()).back();
				}
			});
		}
		builder.setNegativeButton(R.string.menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				backToMainMenu();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void backToMainMenu() {
		((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
	}

	/**
	 * Returns -1 when the text is not a valid integer, and null also lands here because
	 * Integer.parseInt throws NumberFormatException for it.
	 */
	private int parseInt(String string) {
		int result = -1;
		try {
			result = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			Log.d(TAG, android.util.Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Reads the city data cached by CityDataSaver and makes no network call here.
	 */
	private void getZoneSectorDescriptions() {
		CityDataSaver cityDataSaver = CityDataSaver.getInstance();
		QueryCityResponse cityData = cityDataSaver.getCityData();
		// A null cache is reported as a network error and goes back one screen instead of to the
		// menu.
		if (cityData != null) {
			if (cityData.result == ResultCode.OK && cityData.zoneTar != null) {
				int sectorId = parseInt(parkingSector);
				// A sector id of zero, a negative one, or -1 from a failed parse returns to the
				// menu with no message.
				if (sectorId > 0) {
					QueryCityResponse.Zone subSector = cityData.zoneTar.getSubZoneById(sectorId);
					QueryCityResponse.Zone correctZone;
					// The sector id is tried as a sub-zone first. If it matches, the parent zone
					// gives the zone text and the sub-zone gives the sector text. Otherwise the id
					// is treated as a zone, and sectorDescription keeps its previous value, as
					// zoneDescription does for an id that the city data does not know.
					if (subSector == null) {
						correctZone = cityData.zoneTar.getZoneById(sectorId);
					} else {
						correctZone = cityData.zoneTar.getZoneBySubzoneId(sectorId);
						sectorDescription = subSector.getZoneDescription();
					}
					if (correctZone != null) {
						zoneDescription = correctZone.getZoneDescription();
					}

					// cityAmount is passed as the amount argument of the request.
					detectCoordinatesAndDoRequest(plate, parkingSector, tariffType, cityAmount, time);
				} else {
					backToMainMenu();
				}
			} else {
				Toast.makeText(getActivity(), UiUtils.getErrorMessageId(cityData.result), Toast.LENGTH_LONG).show();
				backToMainMenu();
			}
		} else {
			Toast.makeText(getActivity(), R.string.upzz_toast_network_error, Toast.LENGTH_LONG).show();
			((FragmentsSwitcher) getActivity()).back();
		}
	}

	/**
	 * Fetches tariffs for the plate and sector, stores the description of the tariff whose id
	 * matches tariffType, then continues with the same location and confirmation chain. A missing
	 * tariff or a non-OK result returns to the menu.
	 */
	private void getTariffDescription() {
		String message = getString(R.string.pt_summary_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

		int sectorId = parseInt(parkingSector);
		client.queryParkingTariffs(new IntegraApiClient.ApiCallback<QueryParkingTariffsResponse>() {
			@Override
			public void callback(QueryParkingTariffsResponse result) {
				// The progress dialog is dismissed first so that every branch below starts without
				// it.
				aq.dismiss(pd);
				if (result.resultCode == ResultCode.OK) {
					int tariffId = parseInt(tariffType);
					QueryParkingTariffsResponse.Tariff tariff = result.tariffs.getTariffById(tariffId);
					if (tariff != null) {
						tariffDescription = tariff.desc;

						detectCoordinatesAndDoRequest(plate, parkingSector, tariffType, cityAmount, time);
					} else {
						backToMainMenu();
					}
				} else {
					Toast.makeText(getActivity(), UiUtils.getErrorMessageId(result.resultCode), Toast.LENGTH_LONG).show();
					backToMainMenu();
				}
			}

			@Override
			public void error() {
				aq.dismiss(pd);
				Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
				backToMainMenu();
			}
		}, plate, sectorId);
	}

	/**
	 * Finds a location for the request in this order: the last used location, a network fix, a GPS
	 * fix, or none. The confirmation is then sent whether or not a location was found.
	 */
	private void detectCoordinatesAndDoRequest(final String plate, final String parkingSector, final String tariffType, final int amount, final int time) {
		String message = getString(R.string.connection_to_server);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

		final LocationManager locationManager = new LocationManager(getActivity());
		// A remembered location lets the request go out at once without waiting for a new fix.
		Location location = locationManager.getLastUsedLocation();
		if (location != null) {
			aq.dismiss(pd);
			confirmParkingOperation(plate, parkingSector, tariffType, amount, time, location);
		} else {
			// A network fix is tried before GPS whenever the network provider is enabled.
			if (locationManager.isNetworkEnabled()) {
				locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
					@Override
					public void onLocationUpdated(Location location) {
						// Location updates are stopped before the request is sent.
						locationManager.stop();
						aq.dismiss(pd);
						confirmParkingOperation(plate, parkingSector, tariffType, amount, time, location);
					}
				});
			} else if (locationManager.isGpsEnabled()) {
				// GPS is used only when the network provider is disabled.
				locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
					@Override
					public void onLocationUpdated(Location location) {
						locationManager.stop();
						aq.dismiss(pd);
						confirmParkingOperation(plate, parkingSector, tariffType, amount, time, location);
					}
				}, 5000L);
			} else {
				aq.dismiss(pd);
				// With no provider enabled, the request is still sent with a null location.
				confirmParkingOperation(plate, parkingSector, tariffType, amount, time, null);
			}
		}
	}

	/**
	 * Sends the payment with initialDate and stepEndDate from the fields alongside the given
	 * values, and handles the reply on the callback.
	 */
	private void confirmParkingOperation(final String plate, final String parkingSector, final String tariffType, final int amount, final int time,
			Location userLocation) {
		String message = getString(R.string.pt_summary_query);
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
		client.confirmParkingOperation(plate, parkingSector, tariffType, amount, time, initialDate, stepEndDate, userLocation,
				new IntegraApiClient.ApiCallback<ConfirmParkingOperationResponse>() {
					@Override
					public void callback(ConfirmParkingOperationResponse result) {
						// An operation record is stored for every reply the server returns,
						// whatever its result code. A transport error in error() stores none.
						saveOperation();

						if (result.result == ResultCode.OK) {
							PlateNumbersManager plateNumbersManager = PlateNumbersManager.getInstance(getActivity());
							// The plate is remembered only after the server accepts the payment.
							plateNumbersManager.saveLastPlateNumber(plate);

							// The user's stored balance is updated from the balance the server
							// returns.
							UserModel.single().adjustBalance(result.newBalance);

							// The alarm is scheduled after switching to the receipt screen.
							fillReceipt();
							createAlarm();
						} else if (result.result == ResultCode.ERROR_NOT_ENOUGH_BALANCE) {
							showDialog(UiUtils.getErrorMessageId(result.result), false);
						} else {
							Toast.makeText(getActivity(), UiUtils.getErrorMessageId(result.result), Toast.LENGTH_LONG).show();
						}
						// Dismissing after the branches keeps the progress dialog up while the
						// receipt switch and the alarm setup run.
						aq.dismiss(pd);
					}

					@Override
					public void error() {
						// A transport error shows a server-error toast and returns to the menu.
						Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
						aq.dismiss(pd);
						backToMainMenu();
					}
				});
	}

	/**
	 * Writes a parking-type operation through the DAO. An SQLException is only logged, so a failed
	 * write does not stop the confirmation flow.
	 */
	private void saveOperation() {
		try {
			Operation operation = new Operation(Operation.TYPE_PARKING);
			OpenDatabaseHelper.getHelper(getActivity()).getOperationDAO().create(operation);
		} catch (SQLException e) {
			Log.d(TAG, android.util.Log.getStackTraceString(e));
		}
	}
}
