/*
 * Checks the app list's order, its text filter and its index sections on four entries: three
 * installed apps and the system defaults entry, sorted by type and then by label.
 */
package fi.pridavia.appconfig.applist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.pridavia.appconfig.Device;

@RunWith(RobolectricTestRunner.class)
public class AppListRulesTest {
	List<AppEntry> entries = new ArrayList<AppEntry>();
	AppListAdapter adapter;

	AppEntry entry(String packageName, String label, boolean enabled) throws Exception {
		Device.installApp(packageName, label);
		// The app is installed first because the entry's label comes from the package manager:
		// labels() later reads Maps, not the package name.
		return new AppEntry(packageName, enabled);
	}

	@Before
	public void entries() throws Exception {
		entries.add(entry("com.example.maps", "Maps", true));
		entries.add(entry("com.example.mail", "mail", false));
		entries.add(new AppEntry("system defaults", false));
		entries.add(entry("com.example.browser", "Browser", false));
		// The resulting order is System defaults, Browser, mail, Maps: the defaults entry wins on
		// type, and the rest compare by label ignoring case.
		Collections.sort(entries, SortOrder.comparator(SortOrder.TYPE_SORT, SortOrder.LABEL_SORT));
		adapter = new AppListAdapter(RuntimeEnvironment.getApplication(), entries, null);
	}

	List<String> labels(Object filtered) {
		List<String> labels = new ArrayList<String>();
		for (AppEntry entry : (List<AppEntry>) filtered)
			labels.add(entry.label);
		return labels;
	}

	@Test
	public void sortsByTypeThenLabelIgnoringCase() {
		assertEquals(List.of("System defaults", "Browser", "mail", "Maps"), labels(entries));
		assertEquals(0, SortOrder.comparator().compare(entries.get(0), entries.get(3)));
	}

	List<String> filtered(String constraint) throws Exception {
		final boolean[] done = new boolean[1];
		// Filtering completes asynchronously; the listener sets the flag that runUntil waits for.
		adapter.getFilter().filter(constraint, count -> done[0] = true);
		Device.runUntil(() -> done[0]);
		return labels(adapter.getVisibleEntries());
	}

	@Test
	public void filterParsesTypeAndValue() throws Exception {
		// Constraints read filter:<type>;<value>. Label MA matches both mail and Maps, ignoring
		// case. The enabled type ignores its value and clears filterText. An empty label value
		// keeps all four entries, and text without the prefix matches none.
		assertEquals(List.of("mail", "Maps"), filtered("filter:label;MA"));
		assertEquals("MA", adapter.filterText);
		assertEquals(List.of("Maps"), filtered("filter:enabled;anything"));
		assertNull(adapter.filterText);
		assertEquals(4, filtered("filter:label;").size());
		assertEquals(0, filtered("mail").size());
		// An empty constraint brings back the full list object itself, not a copy.
		filtered("");
		assertSame(adapter.getAllEntries(), adapter.getVisibleEntries());
	}

	@Test
	public void sectionsComeFromNormalAppsAndClampAtTheEnds() {
		// Sections are the first letters of normal apps only, B at row 1 and M at row 2. Section 5
		// clamps to the last section's row, row 0 maps to the first section, and rows 3 and 9 map
		// to the last.
		assertArrayEquals(new String[] {"B", "M"}, adapter.getSections());
		assertEquals(1, adapter.getPositionForSection(0));
		assertEquals(2, adapter.getPositionForSection(1));
		assertEquals(2, adapter.getPositionForSection(5));
		assertEquals(0, adapter.getSectionForPosition(0));
		assertEquals(1, adapter.getSectionForPosition(3));
		assertEquals(1, adapter.getSectionForPosition(9));

		// With a title that no entry starts with, its position falls to the last row, 3.
		adapter.sectionTitles = new String[] {"B", "X"};
		assertEquals(3, adapter.getPositionForSection(1));
	}
}
