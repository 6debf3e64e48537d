/*
 * Walks each directory under src/main/res and checks every resource it defines against the app's
 * generated R class. The R$type field for a name must equal the id that Resources resolves for
 * that name, and that id must map back to the same package, type and name. Each matching element
 * in a values file gives one check. Any other file is checked by its file name, and then once for
 * each "@+id/" declaration inside it.
 */
package com.welreria.library;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every resource that res/ defines is packaged under the id its R.java gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static final Pattern VALUE = Pattern.compile("<(string|color|dimen|style|integer|array|string-array|item)\\s+name=\"([^\"]+)\"(\\s+type=\"(\\w+)\")?");
	private static final Pattern ID = Pattern.compile("@\\+id/(\\w+)");

	@Test
	public void everyResourceResolvesToItsRId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (File dir : new File("src/main/res").listFiles()) {
			// Qualifiers are cut off at the first dash, so "values-es" counts as "values" and
			// "drawable-hdpi" as "drawable".
			String type = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				String name = f.getName().replaceFirst("\\..*", "");
				if (type.equals("values")) {
					if (name.equals("public")) {
						continue;
					}
					Matcher m = VALUE.matcher(new String(Files.readAllBytes(f.toPath())));
					while (m.find()) {
						// A type attribute wins over the tag name, and a string-array tag is
						// checked under "array".
						String t = m.group(4) != null ? m.group(4) : m.group(1).replace("string-array", "array");
						check(res, t, m.group(2));
					}
				} else {
					check(res, type, name);
					Matcher m = ID.matcher(new String(Files.readAllBytes(f.toPath())));
					while (m.find()) {
						check(res, "id", m.group(1));
					}
				}
			}
		}
	}

	private void check(Resources res, String type, String name) throws Exception {
		// Dots in a resource name become underscores in the R field name.
		String field = name.replace('.', '_');
		int expected = Class.forName("com.welreria.gparkme.R$" + type).getField(field).getInt(null);
		assertEquals(type + "/" + name, expected, res.getIdentifier(name, type, "com.welreria.gparkme"));
		assertEquals(type + "/" + name, "com.welreria.gparkme:" + type + "/" + name, res.getResourceName(expected));
	}
}
