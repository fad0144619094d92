/*
 * Checks that the free edition boots through its manifest as MyApp and AppListActivity. It also
 * checks that the list holds the three sample apps sorted by label ignoring case, without this app
 * itself.
 */
package fi.pridavia.appconfig.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.Start;
import fi.pridavia.appconfig.applist.AppEntry;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsInstalledAppsSortedByLabelWithoutItself() throws Exception {
		Start.installSampleApps();

		Activity activity = Start.launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
		assertEquals(AppListActivity.class, activity.getClass());

		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		Device.runUntil(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		// Package names come from the adapter's items, so the check doesn't depend on row views.
		for (int row = 0; row < list.getCount(); row++)
			rows.add(((AppEntry) list.getItemAtPosition(row)).packageName);
		// browser leads despite its lower-case label, because sorting ignores case.
		assertEquals(List.of("com.example.browser", "com.example.camera", "com.example.maps"), rows);
	}
}
