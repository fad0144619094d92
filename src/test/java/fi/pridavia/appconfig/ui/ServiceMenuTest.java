/*
 * Checks the list screen's toolbar items for starting and stopping BackgroundService and for
 * granting permissions, with the device reset through Device before each test. Each test builds
 * the free AppListActivity and waits for the menu items to exist before reading them. Started and
 * stopped services are read back from the application's shadow.
 */
package fi.pridavia.appconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.free.AppListActivity;
import fi.pridavia.appconfig.service.BackgroundService;

@RunWith(RobolectricTestRunner.class)
public class ServiceMenuTest {
	/**
	 * Started and stopped services are recorded on this application, so it is the object whose
	 * shadow is queried.
	 */
	Application app = RuntimeEnvironment.getApplication();
	AppListActivity activity;

	@Before
	public void device() throws Exception {
		Device.reset();
	}

	Menu menu() {
		return ((Toolbar) activity.findViewById(IdResources.action_bar)).getMenu();
	}

	boolean canGrant() {
		// Reads the free activity as a ui.AppListActivity to reach canGrant, so the cast requires
		// the free class to be of that type.
		return ((fi.pridavia.appconfig.ui.AppListActivity) activity).canGrant;
	}

	boolean shown(int id) {
		// Throws if the item isn't in the menu yet, which is why tests wait for findItem to return
		// non-null first.
		return menu().findItem(id).isVisible();
	}

	@Test
	public void menuStartsAndStopsTheServiceShowingOnlyTheItemThatApplies() throws Exception {
		activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
		Device.runUntil(() -> menu().findItem(IdResources.start_service) != null);
		// Launching the screen alone starts BackgroundService, before any menu item is used.
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(shown(IdResources.start_service));
		assertFalse(shown(IdResources.stop_service));

		menu().performIdentifierAction(IdResources.start_service, 0);
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The menu shows the service as running only after Device reports it running and the menu
		// is rebuilt. Both steps come before stop_service can appear.
		Device.serviceRunning(app.getPackageName());
		activity.supportInvalidateOptionsMenu();
		Device.runUntil(() -> shown(IdResources.stop_service));
		assertFalse(shown(IdResources.start_service));

		menu().performIdentifierAction(IdResources.stop_service, 0);
		// Stopping is seen as a stop request for the same BackgroundService class.
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void rootGrantIsOfferedWhilePermissionsAreMissingAndRunsPmGrantThroughSu() throws Exception {
		// The file named by PM_GRANTS is deleted first, so finding it later shows that the grant
		// ran in this test.
		File grants = new File(System.getenv("PM_GRANTS"));
		grants.delete();
		// With WRITE_SECURE_SETTINGS denied, the grant item must appear.
		Device.deny(Manifest.permission.WRITE_SECURE_SETTINGS);
		activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
		Device.runUntil(() -> canGrant() && menu().findItem(IdResources.request_permissions) != null
				&& shown(IdResources.request_permissions));

		menu().performIdentifierAction(IdResources.request_permissions, 0);
		// Waits for both lines to be written. The file lists this package with
		// CHANGE_CONFIGURATION and then WRITE_SECURE_SETTINGS, in that order.
		Device.runUntil(() -> grants.exists() && Files.readAllLines(grants.toPath()).size() == 2);
		assertEquals(List.of(app.getPackageName() + " android.permission.CHANGE_CONFIGURATION",
				app.getPackageName() + " android.permission.WRITE_SECURE_SETTINGS"), Files.readAllLines(grants.toPath()));
	}

	@Test
	public void rootGrantStaysHiddenWithEveryPermissionHeld() throws Exception {
		activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
		// Waiting for canGrant first means the item is read only after that field is set.
		Device.runUntil(() -> canGrant());
		Device.runUntil(() -> true);
		assertFalse(shown(IdResources.request_permissions));
	}
}
