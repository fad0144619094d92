/*
 * Checks the free edition's extras: an ad banner that follows each screen's lifecycle, a menu item
 * that leads to the full version's store page, handing over to a full version that is running, and
 * a broadcast that stops this edition's BackgroundService.
 */
package fi.pridavia.appconfig.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.service.BackgroundService;

@RunWith(RobolectricTestRunner.class)
public class FreeEditionTest {
	/**
	 * Package name of the full edition; the store links and the running-service check are keyed to
	 * it.
	 */
	static final String FULL = "fi.pridavia.appconfig";
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<AppListActivity> controller;

	@Before
	public void device() throws Exception {
		Device.reset();
	}

	Menu menu() {
		// The menu is read off the toolbar that serves as the action bar.
		return ((Toolbar) controller.get().findViewById(IdResources.action_bar)).getMenu();
	}

	void launch() throws Exception {
		controller = Robolectric.buildActivity(AppListActivity.class).setup();
		// The menu fills in after setup, so tests wait for the get-full-version item before using
		// it.
		Device.runUntil(() -> menu().findItem(R.id.get_full_version) != null);
	}

	/**
	 * Installs a package with no launcher activity whose .View activity takes VIEW links of the
	 * given scheme, so intents with that scheme resolve.
	 */
	void handles(String packageName, String scheme) {
		Device.installApp(packageName, packageName, null);
		ComponentName viewer = new ComponentName(packageName, packageName + ".View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/**
	 * The banner is visible while the screen is resumed, invisible while it is paused, and gone
	 * once it is destroyed.
	 */
	static void adFollowsTheScreen(ActivityController<?> screen) {
		View ad = screen.get().findViewById(R.id.ad_view);
		assertEquals(View.VISIBLE, ad.getVisibility());
		screen.pause();
		assertEquals(View.INVISIBLE, ad.getVisibility());
		screen.resume();
		assertEquals(View.VISIBLE, ad.getVisibility());
		screen.pause().stop().destroy();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void bothScreensCarryTheAdBanner() throws Exception {
		launch();
		adFollowsTheScreen(controller);
		Device.installApp("com.example.maps", "Maps");
		// The intent comes from the ui package's getIntent, while the activity built is the free
		// package's AppSettingsActivity.
		adFollowsTheScreen(Robolectric.buildActivity(AppSettingsActivity.class,
				fi.pridavia.appconfig.ui.AppSettingsActivity.getIntent(app, "com.example.maps")).setup());
	}

	@Test
	public void getFullVersionOpensTheStoreOrElseItsWebPage() throws Exception {
		// With activity checks on, starting an intent that nothing resolves throws, so the item
		// falls back to the http page until a market handler is installed.
		shadowOf(app).checkActivities(true);
		handles("com.example.browser", "http");
		launch();
		menu().performIdentifierAction(R.id.get_full_version, 0);
		assertEquals("http://play.google.com/store/apps/details?id=" + FULL,
				shadowOf(app).getNextStartedActivity().getDataString());

		handles("com.example.store", "market");
		menu().performIdentifierAction(R.id.get_full_version, 0);
		assertEquals("market://details?id=" + FULL, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aRunningFullVersionStopsThisServiceAndTakesTheMenu() throws Exception {
		// With the full edition installed and its service listed as running, the free app hides
		// get-full-version and start-service, stops its own service and shows a dialog.
		Device.installApp(FULL, "Full");
		Device.serviceRunning(FULL);
		launch();
		Device.runUntil(() -> menu().findItem(R.id.open_full_version).isVisible());
		assertFalse(menu().findItem(R.id.get_full_version).isVisible());
		assertNull(menu().findItem(IdResources.start_service));
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		menu().performIdentifierAction(R.id.open_full_version, 0);
		assertEquals(FULL, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// After the dialog is dismissed, a recreated activity shows the open item again but no new
		// dialog.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowDialog.reset();
		controller.recreate();
		Device.runUntil(() -> menu().findItem(R.id.open_full_version) != null && menu().findItem(R.id.open_full_version).isVisible());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void stopServiceBroadcastStopsTheServiceAndOtherActionsDoNot() throws Exception {
		app.sendBroadcast(new Intent("fi.pridavia.appconfig.free.STOP_SERVICE"));
		// One looper round delivers the broadcast.
		Device.runUntil(() -> true);
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Called directly with another action, the receiver stops nothing.
		new AppListActivity.StopServiceReceiver().onReceive(app, new Intent("fi.pridavia.appconfig.free.START_SERVICE"));
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
