/*
 * Checks SystemSettingsController's rules on their own. An original system value is saved once in
 * the system_settings.tmp preferences and restored once, applySettings counts only changes that
 * turn network location on, and BackgroundService keeps an app's settings through a grace window
 * after the app leaves the front. Each test starts at a 60 s timeout with location off.
 */
package fi.pridavia.appconfig.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void device() throws Exception {
		Device.reset();
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
	}

	@After
	public void restore() {
		// The controller's state is static, so saved originals are put back after every test to
		// keep them from carrying into the next.
		SystemSettingsController.restoreAll();
	}

	int timeout() {
		return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	int location() {
		return Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE, -1);
	}

	/**
	 * Settings with only the location group enabled, at the given mode.
	 */
	static AppSettings location(int mode) {
		AppSettings settings = new AppSettings();
		settings.setLocationEnabled(true);
		settings.setLocation(mode);
		return settings;
	}

	@Test
	public void originalsAreSavedOnceRestoredOnceAndKeptInTheTmpFile() {
		AppSettings settings = new AppSettings();
		settings.setTimeoutEnabled(true);
		settings.setTimeout(30000);
		SystemSettingsController.applySettings(settings);
		settings.setTimeout(20000);
		// The second apply sets 20000 but keeps the first saved original, 60000.
		SystemSettingsController.applySettings(settings);
		assertEquals(20000, timeout());
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("system_settings.tmp", 0);
		assertEquals(60000, saved.getInt("timeout", -1));

		// Integer.MIN_VALUE asks for the original back, 60000.
		SystemSettingsController.setScreenTimeout(Integer.MIN_VALUE);
		assertEquals(60000, timeout());
		// A later outside change to 45000 survives restoreAll, and the saved key is gone, so each
		// original is restored only once.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 45000);
		SystemSettingsController.restoreAll();
		assertEquals(45000, timeout());
		assertFalse(saved.contains("timeout"));
	}

	@Test
	public void onlyTurningNetworkLocationOnCounts() {
		// From off, battery saving turns network location on and counts 1. High accuracy keeps it
		// on and sensors only turns it off, and both count 0. Empty settings restore off, which
		// also counts 0.
		assertEquals(1, SystemSettingsController.applySettings(location(Settings.Secure.LOCATION_MODE_BATTERY_SAVING)));
		assertEquals(0, SystemSettingsController.applySettings(location(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)));
		assertEquals(0, SystemSettingsController.applySettings(location(Settings.Secure.LOCATION_MODE_SENSORS_ONLY)));
		assertEquals(Settings.Secure.LOCATION_MODE_SENSORS_ONLY, location());
		assertEquals(0, SystemSettingsController.applySettings(new AppSettings()));
		assertEquals(Settings.Secure.LOCATION_MODE_OFF, location());

		// Restoring the original mode counts too when it turns network location back on.
		Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
		assertEquals(0, SystemSettingsController.applySettings(location(Settings.Secure.LOCATION_MODE_SENSORS_ONLY)));
		assertEquals(1, SystemSettingsController.applySettings(new AppSettings()));
		assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING, location());
	}

	@Test
	public void anAppSeenInTheGraceWindowWaitsUntilItEnds() throws Exception {
		Device.installApp("com.example.maps", "Maps");
		Device.installApp("com.example.camera", "Camera");
		// Maps gets battery saving; camera has no saved settings, so the originals apply to it.
		AppSettingsStore.saveSettings("com.example.maps", location(Settings.Secure.LOCATION_MODE_BATTERY_SAVING));
		Device.front("com.example.maps");
		// Starting the service applies the front app's settings at once.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING, location());

		// Timeline: maps leaves at 0 s, comes back at 1.5 s and leaves again at 3 s; by 4.5 s
		// location is off.
		Device.front("com.example.camera");
		ServiceTest.seconds(1.5);
		Device.front("com.example.maps");
		ServiceTest.seconds(1.5);
		Device.front("com.example.camera");
		ServiceTest.seconds(1.5);
		assertEquals(Settings.Secure.LOCATION_MODE_OFF, location());

		// Maps returns at 4.5 s and leaves at 6 s; its mode still holds at 12 s and is off by 13.5
		// s.
		Device.front("com.example.maps");
		ServiceTest.seconds(1.5);
		Device.front("com.example.camera");
		ServiceTest.seconds(6);
		assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING, location());
		ServiceTest.seconds(1.5);
		assertEquals(Settings.Secure.LOCATION_MODE_OFF, location());
		service.destroy();
	}
}
