/*
 * Maps the default locale's string, such as "fr_CA", to a numeric language id. Any locale not in
 * the table, such as "de_DE" or a bare "fr", falls back to EN (2).
 */
package com.welreria.library.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LangUtils {

	private static final int EN = 2;
	private static final int FR = 3;
	private static final int ES = 1;

	private static Map<String, Integer> languagesMap = new HashMap<String, Integer>();
	static {
		languagesMap.put("es_ES", ES);
		languagesMap.put("en_EN", EN);
		languagesMap.put("fr_CA", FR);
		languagesMap.put("fr_FR", FR);
		languagesMap.put("en_US", EN);
		languagesMap.put("en_GB", EN);
	}

	public static Integer getSystemLanguageId() {
		String osLanguage = Locale.getDefault().toString();
		Integer languageId = EN;
		if (languagesMap.containsKey(osLanguage)) {
			languageId = languagesMap.get(osLanguage);
		}
		return languageId;
	}
}
