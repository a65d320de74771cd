/*
 * Checks that res/values/public.xml and the hand-written R agree, by pulling each type and name
 * pair from the XML with a regex and reading the matching R field by reflection. It also checks
 * that the main layout inflates with a LinearLayout as mainLayout, under the plain Robolectric
 * runner with a bare Application.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	/** Every resource that res/values/public.xml pins resolves under the id that the hand-written R gives it. */
	@Test
	public void everyWrittenResourceHasTheIdOfR() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		// The pattern expects type before name; an entry with its attributes in the other order is
		// not matched and so goes unchecked.
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\"").matcher(xml);
		int count = 0;
		while (m.find()) {
			// Type "id" with name "mainLayout" reads R.id.mainLayout; a missing nested class or
			// field throws and fails the test.
			int id = Class.forName("com.melnoren.rpg.R$" + m.group(1)).getField(m.group(2)).getInt(null);
			assertEquals("com.melnoren.rpg:" + m.group(1) + "/" + m.group(2), app.getResources().getResourceName(id));
			count++;
		}
		// Stops the check passing with nothing checked if the regex stops matching.
		assertTrue(count > 20);
	}

	@Test
	public void mainLayoutInflatesWithMainLayout() {
		Application app = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(app).inflate(R.layout.main, null);
		assertTrue(root.findViewById(R.id.mainLayout) instanceof LinearLayout);
	}
}
