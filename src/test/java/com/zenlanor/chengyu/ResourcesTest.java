/*
 * Checks the resource names used in the main sources against the resources Robolectric loads.
 * sources() joins every .java file under src/main/java except R.java. One test resolves each
 * R.type.name reference through the R class and asserts the id maps back to the same name and
 * type. The other finds each by-name ReflectResource lookup and asserts getIdentifier does not
 * return 0.
 */
package com.zenlanor.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import host.Phone;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The given R.java against the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static String sources() throws IOException {
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			List<Path> java = files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList());
			StringBuilder all = new StringBuilder();
			for (Path path : java) {
				all.append(new String(Files.readAllBytes(path), "UTF-8"));
			}
			return all.toString();
		}
	}

	@Test
	public void everyConstantTheCodeUsesNamesItsPackagedResource() throws Exception {
		Resources res = Phone.app().getResources();
		// The lookbehind rejects a preceding word character or dot, so android.R.drawable.x is
		// skipped. R.layout.bundle_notify_content gives type "layout" and name
		// "bundle_notify_content".
		Matcher used = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)").matcher(sources());
		int checked = 0;
		while (used.find()) {
			String type = used.group(1), name = used.group(2);
			int id = Class.forName("com.zenlanor.chengyu.R$" + type).getField(name).getInt(null);
			assertEquals(type + "/" + name, name, res.getResourceEntryName(id));
			assertEquals(type + "/" + name, type, res.getResourceTypeName(id));
			checked++;
		}
		// Requiring more than 200 matches guards against the pattern or the source path silently
		// matching nothing.
		assertTrue(checked > 200);
	}

	@Test
	public void theBundlesResourcesAreFoundByName() throws Exception {
		Resources res = Phone.app().getResources();
		// Only literal names are matched, with an optional leading "this, " argument; a name built
		// at run time is not seen.
		Matcher used = Pattern.compile("getResApk(LayoutView|WidgetViewID|Drawable)\\((?:this, )?\"(\\w+)\"").matcher(sources());
		int checked = 0;
		while (used.find()) {
			String type = used.group(1).equals("LayoutView") ? "layout" : used.group(1).equals("Drawable") ? "drawable" : "id";
			assertNotEquals(used.group(2), 0, res.getIdentifier(used.group(2), type, Phone.app().getPackageName()));
			checked++;
		}
		// The count is exact, so adding or removing a by-name lookup in the sources means changing
		// this number.
		assertEquals(18, checked);
	}
}
