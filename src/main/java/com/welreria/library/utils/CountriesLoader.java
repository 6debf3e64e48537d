/*
 * Parses country entries from the R.xml.collections resource once and caches them in a static list
 * shared by all callers. The same parse sets the default position for the running app from a
 * defaultFor attribute, so getDefaultCountryPosition gives 0 until getCountries has run.
 */
package com.welreria.library.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.welreria.library.IntegraApp;
import com.welreria.library.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CountriesLoader {
	private static ArrayList<Country> countries = new ArrayList<CountriesLoader.Country>();
	private static int defaultCountryPosition = 0;

	public static int getDefaultCountryPosition() {
		return defaultCountryPosition;
	}

	public static ArrayList<Country> getCountries(Resources res) {
		// Parses only while the cache is empty, so a parse that adds nothing is retried on the
		// next call.
		if (countries.size() == 0) {
			fillCountries(res);
		}
		return countries;
	}

	private static void fillCountries(Resources res) {
		XmlResourceParser xpp = res.getXml(R.xml.collections);
		try {
			int id = -1;
			String co = null;
			String pre = null;
			int cur = -1;
			String country = null;

			String appName;
			// The two "_Test" app names map to their base names so both builds select the same
			// default.
			if ("Eys@Mobile_Test".equals(IntegraApp.getAppName())) {
				appName = "Eys@Mobile";
			} else if ("gParkMe_Test".equals(IntegraApp.getAppName())) {
				appName = "gParkMe";
			} else {
				appName = IntegraApp.getAppName();
			}
			xpp.next();

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Each start tag overwrites id, co, pre and cur from its attributes (null or -1
				// when absent). The text event sets the name, and the closing country tag appends
				// an entry from the current values.
				if (eventType == XmlPullParser.START_TAG) {
					id = xpp.getAttributeIntValue(null, "id", -1);
					co = xpp.getAttributeValue(null, "co");
					pre = xpp.getAttributeValue(null, "pre");
					cur = xpp.getAttributeIntValue(null, "cur", -1);
					String tempApp = xpp.getAttributeValue(null, "defaultFor");
					if (appName.equals(tempApp)) {
						// Id 3 gives position 2, which equals the list index only when ids run 1,
						// 2, 3 in document order.
						defaultCountryPosition = id - 1;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					country = xpp.getText();

				} else if (eventType == XmlPullParser.END_TAG && "country".equals(xpp.getName())) {
					countries.add(new Country(id, co, pre, cur, country));
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xpp.close();
		}

	}

	public static class Country {
		private int id;
		private String co;
		private String pre;
		private int cur;
		private String country;

		@Override
		public String toString() {
			// co "AB" and country "Name" give "AB - Name"; with no co only the name is returned.
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(co)) {
				sb.append(co).append(" - ");
			}
			sb.append(country);
			return sb.toString();
		}

		public Country(int id, String co, String pre, int cur, String country) {
			this.id = id;
			this.co = co;
			this.pre = pre;
			this.cur = cur;
			this.country = country;
		}

		public int getId() {
			return id;
		}

		@SuppressWarnings("unused")
		private void setId(int id) {
			this.id = id;
		}

		private String getCo() {
			return co;
		}

		private void setCo(String co) {
			this.co = co;
		}

		private String getPre() {
			return pre;
		}

		private void setPre(String pre) {
			this.pre = pre;
		}

		private int getCur() {
			return cur;
		}

		private void setCur(int cur) {
			this.cur = cur;
		}

		public String getCountry() {
			return country;
		}

		private void setCountry(String country) {
			this.country = country;
		}

	}

}
