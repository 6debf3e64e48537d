/*
 * Walks a user through parking: sign in, pick a plate, give the zone in one of five ways, choose a
 * tariff where asked, move the time bar to a step, and confirm a summary before the receipt. The
 * static helpers chain in that order and are reused by the other job tests; aliceParkedHalfAnHour
 * is the shared fixture that leaves 19.40 of a 20.00 balance. Further tests cover refusals, plate
 * list shading and editing, the expiry alarm and notification, a late location fix, and leaving
 * with a refund.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.welreria.library.AppTestCase;
import com.welreria.library.ParkingExpireReceiver;
import com.welreria.library.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class ParkJobsTest extends AppTestCase {

	static HomeActivity signedIn(String user, String password) {
		HomeActivity home = LoginJobsTest.logIn(user, password);
		waitForScreen(home, UserLoggedFragment.class);
		return home;
	}

	/** Main menu, Park (or Leave), then the plate in the given row. */
	static void choosePlate(HomeActivity home, int menuItem, int row) {
		home.openMenu();
		waitForScreen(home, UserLoggedFragment.class);
		click(home, menuItem);
		waitForScreen(home, UserParkSelectPlateFragment.class);
		ListView plates = (ListView) home.findViewById(R.id.list_plates);
		// Position and id are both passed as the row index, which is how the plate screen receives
		// the chosen row.
		plates.performItemClick(plates.getAdapter().getView(row, null, plates), row, row);
	}

	static void openZoneMenu(HomeActivity home) {
		choosePlate(home, R.id.menu_parking, 0);
		waitForScreen(home, UserParkZoneFragment.class);
		// The zone menu list is waited for until visible, as the screen can be on top before its
		// options are shown.
		waitFor(() -> home.findViewById(R.id.list_menu).getVisibility() == View.VISIBLE);
	}

	static void bySpace(HomeActivity home, String space) {
		openZoneMenu(home);
		pick(home, R.id.list_menu, R.id.parking_space_number);
		waitForScreen(home, UserParkZoneSpaceFragment.class);
		// The number is typed into the view of the screen now on top, so bySpace must follow the
		// wait for the space screen.
		type(screen(home).getView(), R.id.edit_number, space);
		click(home, R.id.btn_confirm);
	}

	/** The time screen, once its steps have arrived. */
	static View timeScreen(HomeActivity home) {
		waitForScreen(home, UserParkTimeFragment.class);
		View time = screen(home).getView();
		// The bar's steps arrive after the screen opens; setting progress before the selection is
		// visible would act on an empty bar.
		waitFor(() -> time.findViewById(R.id.time_selection).getVisibility() == View.VISIBLE);
		return time;
	}

	/** On the time screen: move the bar to a step and confirm it, then confirm the summary. */
	static void confirmStep(HomeActivity home, int step) {
		((SeekBar) timeScreen(home).findViewById(R.id.time_bar)).setProgress(step);
		click(home, R.id.btn_confirm);
		waitForScreen(home, UserParkSummaryIncreaseFragment.class);
		click(home, R.id.btn_confirm);
	}

	/** Alice parks 1234ABC in space 101 for the fifth step, 30 minutes. */
	static HomeActivity aliceParkedHalfAnHour() {
		HomeActivity home = signedIn("alice", "secret1");
		bySpace(home, "101");
		confirmStep(home, 4);
		waitForScreen(home, UserParkReceiptFragment.class);
		return home;
	}

	@Test
	public void parkShowsTheReceiptAndTheNewBalance() {
		HomeActivity home = aliceParkedHalfAnHour();

		View receipt = screen(home).getView();
		assertEquals("1234ABC", text(receipt, R.id.plateNumber));
		assertEquals("0.60 EUR", text(receipt, R.id.amount));
		assertEquals("19.40 EUR", text(home.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void eachWayOfGivingTheZoneReachesItsTimeScreen() throws Exception {
		HomeActivity home = signedIn("alice", "secret1");

		openZoneMenu(home);
		pick(home, R.id.list_menu, R.id.parking_location_current);
		assertTimeScreenFor(home, "1234ABC - Centre North");

		openZoneMenu(home);
		pick(home, R.id.list_menu, R.id.parking_location_favorite);
		pickTariff(home, "Standard");
		assertTimeScreenFor(home, "1234ABC - Centre South");

		openZoneMenu(home);
		pick(home, R.id.list_menu, R.id.parking_zone);
		waitForScreen(home, UserParkZoneZonesectorFragment.class);
		ListView zones = (ListView) home.findViewById(R.id.zone_sector_list);
		assertEquals(3, zones.getAdapter().getCount());
		zones.performItemClick(zones.getAdapter().getView(0, null, zones), 0, 0);
		// A first tap on row 0 picks a zone and swaps the same list to that zone's sectors, shown
		// by the new title; the second tap on row 0 then picks the first sector.
		waitFor(() -> "Choose a sector".equals(text(screen(home).getView(), R.id.screen_title)));
		zones.performItemClick(zones.getAdapter().getView(0, null, zones), 0, 0);
		assertTimeScreenFor(home, "1234ABC - Centre North");

		// The camera is primed with the code before the menu is opened, so scan reads it back as
		// the zone.
		cameraShows("200", BarcodeFormat.QR_CODE);
		openZoneMenu(home);
		pick(home, R.id.list_menu, R.id.parking_qr);
		scan(home);
		pickTariff(home, "Short stay");
		assertTimeScreenFor(home, "1234ABC - Harbour");

		openZoneMenu(home);
		pick(home, R.id.list_menu, R.id.parking_map);
		waitForScreen(home, UserParkMapFragment.class);
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// The map draws four zone polygons; the dialog that appears is dismissed with its positive
		// button before the marker is moved.
		waitFor(() -> map.getPolygons().size() == 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dragging the marker to 40.015, -3.005 places it in the Harbour zone, which the screen
		// shows before confirm.
		map.dragMarker(map.getMarkers().get(0), new LatLng(40.015, -3.005));
		assertEquals("Harbour", text(screen(home).getView(), R.id.zone_sector_description));
		click(home, R.id.btn_confirm);
		pickTariff(home, "Standard");
		assertTimeScreenFor(home, "1234ABC - Harbour");
	}

	private static void pickTariff(HomeActivity home, String tariff) {
		waitForScreen(home, UserParkTariffselFragment.class);
		ListView tariffs = (ListView) home.findViewById(R.id.lv_tarifs);
		// More than one row is waited for, so a zone offering a single tariff would never pass
		// this wait.
		waitFor(() -> tariffs.getAdapter() != null && tariffs.getAdapter().getCount() > 1);
		// Every row whose name matches is clicked; rows are built afresh with getView for each
		// index to read their names.
		for (int i = 0; i < tariffs.getAdapter().getCount(); i++) {
			View row = tariffs.getAdapter().getView(i, null, tariffs);
			if (tariff.equals(text(row, R.id.tariff_name))) {
				tariffs.performItemClick(row, i, tariffs.getAdapter().getItemId(i));
			}
		}
	}

	private static void assertTimeScreenFor(HomeActivity home, String plateAndZone) {
		waitForScreen(home, UserParkTimeFragment.class);
		assertEquals(plateAndZone, text(screen(home).getView(), R.id.additional_information));
	}

	@Test
	public void withTwoStepsTheStepShownIsConfirmed() {
		HomeActivity home = signedIn("alice", "secret1");
		bySpace(home, "102");
		pickTariff(home, "Loading bay");
		// Loading bay offers two steps; step 1 is the last of them and costs 0.20.
		confirmStep(home, 1);
		waitForScreen(home, UserParkReceiptFragment.class);
		assertEquals("0.20 EUR", text(screen(home).getView(), R.id.amount));
	}

	@Test
	public void parkingRefusalsAreShown() {
		HomeActivity alice = signedIn("alice", "secret1");
		// Space 300 has no tariffs, so the tariff screen shows its error panel instead of a list.
		bySpace(alice, "300");
		waitForScreen(alice, UserParkTariffselFragment.class);
		waitFor(() -> screen(alice).getView().findViewById(R.id.lt_error).getVisibility() == View.VISIBLE);
		assertEquals("No tariffs for this zone.", text(screen(alice).getView(), R.id.text_error));

		click(alice, R.id.panel_login_logout);
		HomeActivity bob = signedIn("bob", "secret2");
		bySpace(bob, "101");
		// The same 30-minute parking that costs 0.60 is refused for a balance of 0.50, which stays
		// unchanged afterwards.
		confirmStep(bob, 4);
		waitFor(() -> "Your balance is not enough.".equals(dialogMessage()));
		assertEquals("0.50 EUR", text(bob.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void platesAreShadedAddedAndDeleted() {
		HomeActivity home = signedIn("alice", "secret1");
		home.openMenu();
		waitForScreen(home, UserLoggedFragment.class);
		click(home, R.id.menu_parking);
		waitForScreen(home, UserParkSelectPlateFragment.class);
		ListView plates = (ListView) home.findViewById(R.id.list_plates);
		// Rows are shaded from the first colour toward a darker one; row 0 takes the first colour
		// unchanged.
		assertEquals(Color.parseColor("#1F6FB5"), ((ColorDrawable) plates.getAdapter().getView(0, null, plates).getBackground()).getColor());
		// Half way from #1F6FB5 to #0B3C73 in integer steps.
		assertEquals(Color.rgb(0x1F - 10, 0x6F - 25, 0xB5 - 33), ((ColorDrawable) plates.getAdapter().getView(1, null, plates).getBackground()).getColor());

		click(home, R.id.add_new_plate);
		waitForScreen(home, UserParkInsplateFragment.class);
		// The lower-case "1234abc" is refused as the saved 1234ABC, so plates are compared after
		// upper-casing.
		type(screen(home).getView(), R.id.edit_number, "1234abc");
		click(home, R.id.btn_confirm);
		assertEquals("This plate is already saved.", lastToast());

		home.openMenu();
		waitForScreen(home, UserLoggedFragment.class);
		click(home, R.id.menu_parking);
		waitForScreen(home, UserParkSelectPlateFragment.class);
		click(home, R.id.add_new_plate);
		waitForScreen(home, UserParkInsplateFragment.class);
		type(screen(home).getView(), R.id.edit_number, "4321xyz");
		click(home, R.id.btn_confirm);
		assertEquals("Plate saved.", lastToast());

		home.openMenu();
		waitForScreen(home, UserLoggedFragment.class);
		click(home, R.id.menu_parking);
		waitForScreen(home, UserParkSelectPlateFragment.class);
		ListView list = (ListView) home.findViewById(R.id.list_plates);
		assertEquals(3, list.getAdapter().getCount());
		// Deleting is confirmed with the dialog's negative button; row 0 holds 1234ABC, and once
		// it is gone 5678DEF moves up to row 0, leaving 2 of the 3 plates.
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove_plate_number).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the plate 1234ABC?", Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("5678DEF", list.getAdapter().getItem(0));
	}

	@Test
	public void expiryAlarmOpensTheExtendScreenAndExtends() {
		HomeActivity home = aliceParkedHalfAnHour();

		Context app = RuntimeEnvironment.getApplication();
		// Parking schedules the expiry alarm; its pending intent is handed straight to the
		// receiver instead of waiting for it to fire.
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		new ParkingExpireReceiver().onReceive(app, Shadows.shadowOf(alarm.operation).getSavedIntent());
		Notification notification = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the posted notification is modelled by feeding its content intent to the running
		// activity.
		home.onNewIntent(tap);
		waitForScreen(home, UserParkSummaryIncreaseFragment.class);
		assertEquals("Your parking is about to end", text(screen(home).getView(), R.id.screen_title));

		click(home, R.id.btn_increase);
		View time = timeScreen(home);
		// Left at its first step, the extend bar adds nothing: the cost is 0.00 and the summary
		// keeps 0:30 and the same end time.
		assertEquals("0.00 EUR", text(time, R.id.amount));
		String end = text(time, R.id.end_time);
		click(home, R.id.btn_confirm);
		waitForScreen(home, UserParkSummaryIncreaseFragment.class);
		View summary = screen(home).getView();
		assertEquals("0:30", text(summary, R.id.total_time));
		assertEquals(end, text(summary, R.id.end_time));
		assertEquals("0.00 EUR", text(summary, R.id.amount));

		click(home, R.id.btn_back);
		// Back on the time screen, step 10 extends for a charge of 19.40 - 18.80 = 0.60.
		confirmStep(home, 10);
		waitForScreen(home, UserParkReceiptFragment.class);
		assertEquals("18.80 EUR", text(home.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void aLocationThatComesAfterTheZoneScreenStillLeadsOn() throws Exception {
		HomeActivity home = LoginJobsTest.logInInLakeside();
		// The static last known location is cleared by reflection, so the zone screen opens with
		// no fix and must still lead on to the time screen.
		java.lang.reflect.Field last = com.welreria.library.LocationManager.class.getDeclaredField("lastUsedLocation");
		last.setAccessible(true);
		last.set(null, null);
		choosePlate(home, R.id.menu_parking, 0);
		timeScreen(home);
	}

	@Test
	public void leaveRefundsTheUnusedTime() {
		HomeActivity home = signedIn("alice", "secret1");
		choosePlate(home, R.id.menu_leave, 1);
		// Row 1 has no running parking, so leaving is refused with a toast before any parking
		// exists.
		waitFor(() -> "This plate has no parking to leave.".equals(lastToast()));

		bySpace(home, "101");
		confirmStep(home, 4);
		waitForScreen(home, UserParkReceiptFragment.class);
		choosePlate(home, R.id.menu_leave, 0);
		waitForScreen(home, LeaveParkingFragment.class);
		// The leave screen fills its refund after opening; the amount is read only once it is
		// non-empty.
		waitFor(() -> screen(home).getView().getVisibility() == View.VISIBLE && text(screen(home).getView(), R.id.amount).length() > 0);
		String refund = text(screen(home).getView(), R.id.amount);
		click(home, R.id.btn_confirm);
		waitForScreen(home, LeaveParkingReceiptFragment.class);
		View receipt = screen(home).getView();
		waitFor(() -> text(receipt, R.id.current_balance).length() > 0);

		assertEquals(refund, text(receipt, R.id.refund_amount));
		assertEquals("19.40 EUR", text(receipt, R.id.previous_balance));
		// All non-digits are removed from the refund, so "0.45 EUR" gives 45 cents and 1940 + 45 =
		// 1985, formatted as "19.85 EUR".
		int cents = 1940 + Integer.parseInt(refund.replaceAll("\\D", ""));
		assertEquals(String.format("%d.%02d EUR", cents / 100, cents % 100), text(receipt, R.id.current_balance));
		assertEquals(text(receipt, R.id.current_balance), text(home.getWindow().getDecorView(), R.id.balance));
	}
}
