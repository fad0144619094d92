/*
 * Drives the free app list screen under Robolectric, with the installed apps and stored settings
 * reset and seeded through Device and AppSettingsStore before each launch. launch builds and sets
 * up the activity, then shown waits for the list adapter; recreate reuses the same controller, so
 * saved state is carried across. Helpers read rows straight from the adapter, so labels and
 * typefaces are checked without relying on layout. The tests cover sorting and filtering, search
 * highlighting, package and settings broadcasts, the sections bar, and the phone and large-screen
 * settings flows.
 */
package fi.pridavia.appconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import fi.pridavia.androidhelpers.SectionsBar;
import fi.pridavia.appconfig.AnimResources;
import fi.pridavia.appconfig.ColorResources;
import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;

@RunWith(RobolectricTestRunner.class)
public class AppListScreenTest {
	Activity activity;
	ListView list;

	/**
	 * Every test starts from a reset device holding the same three launchable apps. Tests that add
	 * apps before launch see them without any package broadcast.
	 */
	@Before
	public void install() throws Exception {
		Device.reset();
		Device.installApp("com.example.maps", "Maps");
		Device.installApp("com.example.camera", "Camera");
		Device.installApp("com.example.browser", "Browser");
	}

	/**
	 * Shared by launch and recreate, so recreate needs launch to have run first.
	 */
	ActivityController<fi.pridavia.appconfig.free.AppListActivity> controller;

	void launch() throws Exception {
		controller = Robolectric.buildActivity(fi.pridavia.appconfig.free.AppListActivity.class).setup();
		shown();
	}

	void recreate() throws Exception {
		controller.recreate();
		shown();
	}

	/**
	 * Rebinds activity and list after every build or recreation, since recreation replaces both.
	 * The screen counts as shown only once the list has an adapter.
	 */
	void shown() throws Exception {
		activity = controller.get();
		list = (ListView) activity.findViewById(android.R.id.list);
		Device.runUntil(() -> list.getAdapter() != null);
	}

	/**
	 * Clicks through the ListView with a row view built by the adapter, using the position as the
	 * item id too. Device.runUntil is then given a condition that holds at once, so it waits on no
	 * particular state.
	 */
	void tap(int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Device.runUntil(() -> true);
	}

	/**
	 * The adapter's items must be AppEntry objects. The count includes rows that are off screen.
	 */
	List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int row = 0; row < list.getCount(); row++)
			labels.add(((AppEntry) list.getItemAtPosition(row)).label);
		return labels;
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
	 * that aren't laid out can still be checked. The cast assumes each row is a TextView.
	 */
	TextView row(int position) {
		return (TextView) list.getAdapter().getView(position, null, list);
	}

	/**
	 * A row with no typeface set counts as not bold.
	 */
	static boolean bold(TextView row) {
		return row.getTypeface() != null && row.getTypeface().getStyle() == android.graphics.Typeface.BOLD;
	}

	/**
	 * The menu lives on the Toolbar with id action_bar, so items are found and fired there.
	 */
	Menu menu() {
		return ((Toolbar) activity.findViewById(IdResources.action_bar)).getMenu();
	}

	@Test
	public void storedSettingsMakeARowBoldAndIconsLoad() throws Exception {
		AppSettings settings = new AppSettings();
		settings.setVolumeEnabled(true);
		AppSettingsStore.saveSettings("com.example.camera", settings);
		// Home is installed with the HOME category and Service with a null category. The expected
		// labels show that neither appears in the list.
		Device.installApp("com.example.home", "Home", Intent.CATEGORY_HOME);
		Device.installApp("com.example.service", "Service", null);
		launch();

		// Rows sort by label as Browser, Camera, Maps. Camera has stored settings, so it is the
		// bold row.
		assertEquals(List.of("Browser", "Camera", "Maps"), labels());
		assertTrue(bold(row(1)));
		assertFalse(bold(row(0)));
		final TextView row = row(2);
		// The icon counts as loaded once the row's left compound drawable is no longer a
		// ColorDrawable.
		Device.runUntil(() -> !(row.getCompoundDrawables()[0] instanceof android.graphics.drawable.ColorDrawable));
	}

	@Test
	public void showEnabledAndShowAll() throws Exception {
		AppSettings settings = new AppSettings();
		settings.setWifiEnabled(true);
		AppSettingsStore.saveSettings("com.example.maps", settings);
		launch();
		// At first only show_enabled is offered. Each time one of the two items is chosen, they
		// swap visibility.
		assertTrue(menu().findItem(IdResources.show_enabled).isVisible());
		assertFalse(menu().findItem(IdResources.show_all).isVisible());

		menu().performIdentifierAction(IdResources.show_enabled, 0);
		// Only Maps has stored settings (Wi-Fi enabled), so the filtered list has one row.
		Device.runUntil(() -> list.getCount() == 1);
		assertEquals(List.of("Maps"), labels());
		assertTrue(menu().findItem(IdResources.show_all).isVisible());
		assertFalse(menu().findItem(IdResources.show_enabled).isVisible());

		menu().performIdentifierAction(IdResources.show_all, 0);
		Device.runUntil(() -> list.getCount() == 3);
		assertFalse(menu().findItem(IdResources.show_all).isVisible());
	}

	@Test
	public void searchFiltersHighlightsAndClearsOnCollapse() throws Exception {
		// Adds a fourth app, so the list holds 4 rows until a query narrows it.
		Device.installApp("com.example.street", "Straße Maps");
		launch();
		android.view.MenuItem item = menu().findItem(IdResources.search);
		MenuItemCompat.expandActionView(item);
		SearchView search = (SearchView) MenuItemCompat.getActionView(item);
		search.setQuery("ma", false);
		// "ma" matches Maps and Straße Maps but not Camera or Browser, which leaves 2 rows.
		Device.runUntil(() -> list.getCount() == 2);
		assertEquals(List.of("Maps", "Straße Maps"), labels());
		Spanned text = (Spanned) row(0).getText();
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		// On "Maps" the highlight spans characters 0 to 2, the matched "Ma", in the theme's
		// apptheme_color.
		assertEquals(0, text.getSpanStart(span));
		assertEquals(2, text.getSpanEnd(span));
		assertEquals(activity.getResources().getColor(ColorResources.apptheme_color), span.getForegroundColor());
		// Upper-cased, "ß" takes two letters: the highlight still covers the label's own "Ma".
		text = (Spanned) row(1).getText();
		span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("Ma", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());

		search.setQuery("xyz", false);
		Device.runUntil(() -> list.getCount() == 0);
		// With no match, the list's empty view is shown with the no_data string.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(activity.getString(StringResources.no_data), ((TextView) list.getEmptyView()).getText().toString());

		MenuItemCompat.collapseActionView(item);
		// Collapsing the search view clears the query, which brings back all 4 rows.
		Device.runUntil(() -> list.getCount() == 4);
		assertEquals("", search.getQuery().toString());
	}

	@Test
	public void listFollowsPackageChangesAndSettingsBroadcasts() throws Exception {
		launch();
		Device.installApp("com.example.notes", "Notes");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.notes")));
		Device.runUntil(() -> list.getCount() == 4);

		// Settings changes reach the list as local broadcasts carrying a package name and an
		// enabled flag.
		Intent changed = new Intent("app settings changed");
		changed.putExtra(AppSettingsActivity.PACKAGE_NAME, "com.example.maps");
		changed.putExtra("enabled", true);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(changed);
		Device.runUntil(() -> true);
		// With Notes added, the rows sort as Browser, Camera, Maps, Notes, so Maps is row 2.
		assertTrue(bold(row(2)));
	}

	@Test
	public void sectionsBarJumpsToALetterOnLongListsOnly() throws Exception {
		// Two apps per letter add 52 rows, 55 in all, so the list is long enough for the sections
		// bar to appear.
		for (char letter = 'A'; letter <= 'Z'; letter++)
			for (int app = 0; app < 2; app++)
				Device.installApp("com.example." + letter + app, letter + " app " + app);
		launch();
		final SectionsBar bar = (SectionsBar) activity.findViewById(IdResources.sections_bar);
		Device.runUntil(() -> bar.getVisibility() == View.VISIBLE);

		TextView current = (TextView) activity.findViewById(IdResources.current_section);
		int[] at = new int[2];
		bar.getLocationOnScreen(at);
		// The sections are drawn below the top padding.
		bar.setPadding(0, 60, 0, 0);
		bar.setListView(list);
		// Aims at the middle of the M band. With 26 sections A to Z, 12.5 / 26 of the height below
		// the 60-pixel padding falls in band 12 (counting from 0), which is M.
		float y = at[1] + 60 + (bar.getHeight() - 60) * 12.5f / ((SectionIndexer) list.getAdapter()).getSections().length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
		assertEquals("M", current.getText().toString());
		assertEquals(View.VISIBLE, current.getVisibility());
		// The jump is confirmed by waiting for the first visible row to become the first M row in
		// sorted order.
		final int m = labels().indexOf("M app 0");
		Device.runUntil(() -> list.getFirstVisiblePosition() == m);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, y, 0));
		assertEquals(View.INVISIBLE, current.getVisibility());
		// A press that the list takes over ends as one let go.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
		assertEquals(View.VISIBLE, current.getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0] + 1, y, 0));
		assertEquals(View.INVISIBLE, current.getVisibility());

		// Expanding search takes the sections bar out of the layout entirely (GONE).
		MenuItemCompat.expandActionView(menu().findItem(IdResources.search));
		Device.runUntil(() -> bar.getVisibility() == View.GONE);
	}

	@Test
	public void onAPhoneATapOpensTheFreeSettingsScreen() throws Exception {
		launch();
		// Row 2 is Maps, so the started intent names com.example.maps.
		tap(2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.maps", started.getStringExtra(AppSettingsActivity.PACKAGE_NAME));
		// The started intent resolves to an activity whose target is the free AppSettingsActivity.
		assertEquals(fi.pridavia.appconfig.free.AppSettingsActivity.class.getName(),
				activity.getPackageManager().resolveActivity(started, 0).activityInfo.targetActivity);
		assertEquals(AnimResources.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		// On a phone, the tapped row is not left checked.
		assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenSettingsOpenBesideTheListAndStayAcrossRecreation() throws Exception {
		// A known drawable is set as Camera's icon, so the toolbar logo can be compared by
		// identity.
		Drawable icon = new ColorDrawable(Color.RED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon("com.example.camera", icon);
		launch();
		tap(1);
		// Row 1 is Camera, so the side fragment, the title and the checked row must all follow
		// Camera.
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		Fragment settings = fragments.findFragmentById(IdResources.settings_container);
		assertEquals("com.example.camera", settings.getArguments().getString("app package name"));
		assertEquals(View.VISIBLE, activity.findViewById(IdResources.settings_container).getVisibility());
		assertEquals("Camera", controller.get().getSupportActionBar().getTitle());
		assertSame(icon, ((Toolbar) activity.findViewById(IdResources.action_bar)).getLogo());
		assertEquals(1, list.getCheckedItemPosition());
		// Tapping the row that is already open keeps the same fragment instead of replacing it.
		tap(1);
		assertTrue(settings == fragments.findFragmentById(IdResources.settings_container));
		// The volume toggle belongs to the side fragment. Switching it makes Camera's row in the
		// list beside it bold.
		activity.findViewById(IdResources.volume_toggle).performClick();
		assertTrue(bold(row(1)));

		recreate();
		assertEquals(1, list.getCheckedItemPosition());
		assertEquals("Camera", controller.get().getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(IdResources.settings_container).getVisibility());

		// Once recreated at normal size, the screen no longer holds the side settings fragment.
		RuntimeEnvironment.setQualifiers("normal");
		recreate();
		Device.runUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(IdResources.settings_container) == null);
	}

	@Test
	public void filterSearchAndScrollSurviveRecreation() throws Exception {
		// Apps 10 to 49 add 40 rows, 43 in all. "app 4" then matches exactly App 40 to App 49,
		// which is 10 rows.
		for (int app = 10; app < 50; app++)
			Device.installApp("com.example.app" + app, "App " + app);
		launch();
		list.setSelection(30);
		Device.runUntil(() -> list.getFirstVisiblePosition() == 30);
		recreate();
		Device.runUntil(() -> list.getFirstVisiblePosition() == 30);

		menu().performIdentifierAction(IdResources.show_enabled, 0);
		// No app here has stored settings, so show_enabled empties the list.
		Device.runUntil(() -> list.getCount() == 0);
		recreate();
		// The menu is rebuilt after recreation, so the wait also needs show_all to exist before it
		// is read.
		Device.runUntil(() -> list.getCount() == 0 && menu().findItem(IdResources.show_all) != null);
		assertTrue(menu().findItem(IdResources.show_all).isVisible());

		menu().performIdentifierAction(IdResources.show_all, 0);
		android.view.MenuItem item = menu().findItem(IdResources.search);
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery("app 4", false);
		Device.runUntil(() -> list.getCount() == 10);
		recreate();
		Device.runUntil(() -> list.getCount() == 10 && menu().findItem(IdResources.search) != null);
		// The query text itself is restored into the new SearchView.
		assertEquals("app 4", ((SearchView) MenuItemCompat.getActionView(menu().findItem(IdResources.search))).getQuery().toString());
	}
}
