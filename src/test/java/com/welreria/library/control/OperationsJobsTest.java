/*
 * Drives the signed-in app through its side menu to the current-operations, history and occupation
 * lists, and checks the rows each list draws. Both tests start from the half-hour parking set up
 * by ParkJobsTest, and the first also adds a 10.00 code recharge. openList is the one path into
 * every list: it opens the menu, reveals the item if needed, waits for the screen, then waits for
 * rows.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.welreria.library.AppTestCase;
import com.welreria.library.R;

import org.junit.Test;

public class OperationsJobsTest extends AppTestCase {

	/**
	 * Returns the list only once its adapter holds at least one row, so it can't be used to check
	 * a list expected to be empty.
	 */
	static ListView openList(HomeActivity home, int menuItem, Class<?> screen, int listId) {
		home.openMenu();
		waitForScreen(home, UserLoggedFragment.class);
		// An item not shown in the first page of the menu is reached through the "more" entry,
		// after which the item is waited for before clicking it.
		if (home.findViewById(menuItem) == null) {
			click(home, R.id.menu_more);
			waitFor(() -> home.findViewById(menuItem) != null);
		}
		click(home, menuItem);
		waitForScreen(home, screen);
		ListView list = (ListView) home.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void currentOperationsAndHistoryShowEachKindOfRow() {
		// The parking leaves 19.40; the code adds 10.00, so the bottom bar must read 19.40 + 10.00
		// = 29.40 before the lists are opened.
		HomeActivity home = ParkJobsTest.aliceParkedHalfAnHour();
		RechargeJobsTest.codeSummary(home, "RCH1000AAAA");
		click(home, R.id.btn2);
		waitFor(() -> "29.40 EUR".equals(text(home.getWindow().getDecorView(), R.id.balance)));

		ListView current = openList(home, R.id.menu_current_operations, CurrentOperationsFragment.class, R.id.operations_list);
		// The parking is still running, so it is the only current operation; its amount is drawn
		// as a charge with a minus sign.
		assertEquals(1, current.getAdapter().getCount());
		View parking = current.getAdapter().getView(0, null, current);
		assertEquals("1234ABC", text(parking, R.id.plate));
		assertEquals("Centre North", text(parking, R.id.sector));
		assertEquals("-0.60 EUR", text(parking, R.id.amount));

		ListView history = openList(home, R.id.menu_history_operations, HistoryOperationsFragment.class, R.id.operations_list);
		// History holds the recharge in row 0 and the parking in row 1, the newest first as the
		// assertions order them; the " EUR" suffixes are stripped so the sum is compared as bare
		// numbers.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("19.40 + 10.00 = 29.40", text(history.getAdapter().getView(0, null, history), R.id.operation_details).replace(" EUR", ""));
		assertEquals("1234ABC", text(history.getAdapter().getView(1, null, history), R.id.plate));
	}

	@Test
	public void occupationListsEachZoneWithItsPercent() {
		HomeActivity home = ParkJobsTest.aliceParkedHalfAnHour();

		ListView zones = openList(home, R.id.menu_ocuppation, OccupationFragment.class, R.id.ocuppation_list);
		// Four zones are listed; after one parked car the first shows 5% and the third, with none,
		// shows 0%.
		assertEquals(4, zones.getAdapter().getCount());
		View north = zones.getAdapter().getView(0, null, zones);
		assertEquals("Centre North", text(north, R.id.zone_sector_description));
		assertEquals("5%", text(north, R.id.percent));
		assertEquals("0%", text(zones.getAdapter().getView(2, null, zones), R.id.percent));
	}
}
