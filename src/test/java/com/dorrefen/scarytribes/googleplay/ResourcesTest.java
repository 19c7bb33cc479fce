/*
 * Checks that every resource reference in the app's Java sources resolves to the right resource.
 * It scans the sources under src/main/java for references of the listed types and collects them
 * sorted and without duplicates. For each one it reads the id from the matching nested class of
 * this package's R by reflection. It then asks the Robolectric resources for the name at that id.
 * All mismatches and missing ids are gathered first, so a single failure lists every bad reference
 * at once.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every resource the code references resolves, by its id in the committed R.java, to the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * The word boundary before R keeps an identifier that only ends in R from matching. Only the
	 * listed resource types are collected; any other type is never checked.
	 */
	private static final Pattern REFERENCE = Pattern.compile("\\bR\\.(string|drawable|layout|id|anim|color|dimen|bool|style|array|integer)\\.(\\w+)");

	@Test
	public void everyReferencedResourceResolvesByItsPinnedId() throws Exception {
		TreeSet<String> references = new TreeSet<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Path.endsWith compares whole name elements, so this skips files named exactly
			// R.java. The stream is turned into an Iterable so it can drive a for-each loop inside
			// the try-with-resources that closes the walk.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java"))::iterator) {
				// Platform references are removed first, because the pattern would otherwise also
				// match the R.type.name tail of android.R.type.name.
				String source = new String(Files.readAllBytes(file), "UTF-8").replaceAll("android\\.R\\.\\w+\\.\\w+", "");
				Matcher m = REFERENCE.matcher(source);
				while (m.find()) {
					// Each reference is stored as a key such as string/market, the same type/name
					// form that follows the package prefix in a resource name.
					references.add(m.group(1) + "/" + m.group(2));
				}
			}
		}
		// This guards against a scan that finds nothing, for example from a wrong working
		// directory, which would otherwise pass with nothing checked.
		assertTrue(references.size() > 1000);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<>();
		for (String reference : references) {
			String[] typeAndName = reference.split("/");
			// The field is static, so getInt takes null. A referenced name with no field throws
			// here and fails the test outright instead of being listed.
			int id = R.class.getClassLoader().loadClass(R.class.getName() + "$" + typeAndName[0]).getField(typeAndName[1]).getInt(null);
			try {
				String name = resources.getResourceName(id);
				// getResourceName returns package:type/name, so a match needs both the app package
				// and the same type and name.
				if (!name.equals("com.dorrefen.scarytribes.googleplay:" + reference)) {
					wrong.add(reference + " -> " + name);
				}
			} catch (Resources.NotFoundException e) {
				wrong.add(reference + " missing");
			}
		}
		// Comparing against an empty list makes a failure print every collected entry.
		assertEquals(new ArrayList<String>(), wrong);
	}
}
