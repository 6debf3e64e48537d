/*
 * Keeps a duplicate-free list of plate numbers, plus a separate last-used number, in a private
 * shared-preferences file. The list is stored as one string with a comma after each entry; reads
 * split it, drop empty pieces and upper-case the rest, and every add or remove rewrites the whole
 * string. One instance is kept in a static field, tied to the Context given on the first
 * getInstance call.
 */
package com.welreria.library.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Класс позволяющий сохранять, и удалять номера без дубликатов в определенном списке(строка с разделителями)
 */
public class PlateNumbersManager {

	private static final String ARR_DIVIDER = ",";

	private static PlateNumbersManager instance;

	private static final String PLATE_NUMBERS_PREFS = "saved_numbers";

	private SharedPreferences prefs;

	private static final String LAST_NUMBER = "last"; // последний сохраненный номер

	private static final String SAVED_NUMBERS = "numbers";

	private PlateNumbersManager(Context con) {
		this.prefs = con.getSharedPreferences(PLATE_NUMBERS_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Once the instance exists, the Context of later calls is ignored.
	 */
	public static PlateNumbersManager getInstance(Context con) {
		if (instance == null)
			instance = new PlateNumbersManager(con);
		return instance;
	}

	public ArrayList<String> getSavedPlateNumbers() {
		ArrayList<String> result = null;
		if (prefs != null) {
			String str = prefs.getString(SAVED_NUMBERS, "");
			result = stringToList(str);
		}

		return result;
	}


	public String getSavedLastNumber() {
		String result = "";
		if (prefs != null) {
			result = prefs.getString(LAST_NUMBER, "");
		}
		return result;
	}

	public boolean removePlateNumber(String num) {
		boolean result = false;

		if (!TextUtils.isEmpty(num)) {

			ArrayList<String> nums = getSavedPlateNumbers();
			// Stored entries are upper-cased on read, so the argument is matched upper-cased.
			if (nums.contains(num.toUpperCase())) {
				nums.remove(num.toUpperCase());
				savePlateNumbers(nums);
				result = true;
			}
		}
		return result;
	}

	public boolean savePlateNumber(String num) {
		boolean result = false;

		if (!TextUtils.isEmpty(num)) {
			ArrayList<String> numbers = getSavedPlateNumbers();

			// The duplicate check compares against upper-cased stored values, so the number is
			// compared upper-cased too.
			if (!numbers.contains(num.toUpperCase())) {
				// The number is stored as given but upper-cased on the next read, so "ab12" is
				// later returned as "AB12".
				numbers.add(num);
				savePlateNumbers(numbers);
				result = true;
			}
		}
		return result;
	}

	public void savePlateNumbers(List<String> nums) {
		if (prefs != null) {
			prefs.edit().putString(SAVED_NUMBERS, listToStr(nums)).commit();
		}
	}

	public void saveLastPlateNumber(String num) {
		if (prefs != null) {
			prefs.edit().putString(LAST_NUMBER, num).commit();
		}
	}

	/**
	 * ["A1", "B2"] becomes "A1,B2,"; an entry containing a comma would come back as separate
	 * entries on read.
	 */
	private String listToStr(List<String> lst) {
		StringBuilder sb = new StringBuilder();
		for (String num : lst) {
			sb.append(num).append(ARR_DIVIDER);
		}
		return sb.toString();
	}

	public void clearAll() {
		if (prefs != null) {
			// Clears every key in this preferences file, both the list and the last number.
			prefs.edit().clear().commit();
		}
	}

	private ArrayList<String> stringToList(String str) {
		String arr[] = str.split(ARR_DIVIDER);
		ArrayList<String> result = new ArrayList<String>();

		for (String string : arr) {
			string.replaceAll(ARR_DIVIDER, "");
			if (string.length() > 0)
				result.add(string.toUpperCase());
		}
		return result;
	}

}
