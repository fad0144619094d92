/*
 * Drives BackgroundService end to end on Robolectric. Each test stores per-app and system defaults
 * settings, puts an app in front, starts the service and advances the main looper's clock so its
 * monitor polls. The checks cover applying and restoring volume, brightness, the orientation
 * overlay, timeout, wifi, bluetooth and location. They also cover the foreground notification
 * under each notification mode, screen off, screen on and shutdown, and a language change that
 * goes home and comes back. Setup fixes the starting values: brightness 100 in manual mode, a 60 s
 * timeout, location off, music volume 5 and wifi off.
 */
package fi.pridavia.appconfig.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;
import fi.pridavia.appconfig.ui.AppSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	ContentResolver resolver = app.getContentResolver();
	AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Set by start. stop destroys it after each test so the service restores what it changed,
	 * unless the test already destroyed it and set this to null.
	 */
	ServiceController<BackgroundService> controller;

	@Before
	public void device() throws Exception {
		Device.reset();
		Device.installApp("com.example.maps", "Maps");
		Device.installApp("com.example.camera", "Camera");
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		wifi.setWifiEnabled(false);
	}

	@After
	public void stop() {
		if (controller != null)
			controller.destroy();
	}

	/**
	 * The app goes to the front before the service starts, so the first command already sees it;
	 * one looper round then runs what starting posted.
	 */
	void start(String front) throws Exception {
		Device.front(front);
		controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		Device.runUntil(() -> true);
	}

	/**
	 * Lets the monitor poll for the given time.
	 */
	static void seconds(double seconds) {
		// Runs all work that falls due within that span of the main looper's simulated clock, with
		// no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	Notification notification() {
		return shadowOf(controller.get()).getLastForegroundNotification();
	}

	String text(Notification notification) {
		// Joins title and text as title: text, the form the assertions expect.
		return notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void monitorAppliesDefaultsWithTheFrontAppsSettingsAndPutsOriginalsBack() throws Exception {
		AppSettings defaults = new AppSettings();
		defaults.setVolumeEnabled(true);
		defaults.setVolume(0.6f);
		// Defaults enable only volume, and maps enables the rest but not volume, so the defaults'
		// 0.6 still applies under maps.
		AppSettingsStore.saveSettings("system defaults", defaults);
		AppSettings maps = new AppSettings();
		maps.setBrightnessEnabled(true);
		maps.setBrightness(0.5f);
		maps.setOrientationEnabled(true);
		// Table index 1 is portrait, as the assertion below checks.
		maps.setOrientationIndex(1);
		maps.setTimeoutEnabled(true);
		maps.setTimeout(30000);
		maps.setWifiEnabled(true);
		maps.setWifi(true);
		maps.setBluetoothEnabled(true);
		maps.setBluetooth(false);
		maps.setDataEnabled(true);
		maps.setLocationEnabled(true);
		maps.setLocation(Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
		AppSettingsStore.saveSettings("com.example.maps", maps);
		((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();

		start("com.example.maps");
		// 0.6 of the music stream's 15 steps in Robolectric gives 9.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Pins the controller's conversion of brightness 0.5 into the system value.
		assertEquals(137, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		// Orientation is forced through an overlay view in the window manager with these layout
		// params; having a parent means the view is attached.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, SystemSettingsController.layoutParams.screenOrientation);
		assertTrue(SystemSettingsController.overlayView.getParent() != null);
		assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(wifi.isWifiEnabled());
		assertFalse(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled());
		assertEquals(Settings.Secure.LOCATION_MODE_SENSORS_ONLY, Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE));

		// Camera has no settings of its own, so after the 1.5 s poll the originals return and the
		// overlay detaches. Volume stays 9 because the defaults still set it.
		Device.front("com.example.camera");
		seconds(1.5);
		assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(wifi.isWifiEnabled());
		assertTrue(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled());
		assertEquals(Settings.Secure.LOCATION_MODE_OFF, Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE));
		assertNull(SystemSettingsController.overlayView.getParent());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		controller.destroy();
		controller = null;
		// Destroying the service restores the defaults' volume too, back to 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	void notificationSetting(String mode) {
		// Under notification_key, an unset key shows a notification for any front app. A value of
		// 1 shows one only for a front app with settings, 0 shows none, and 2 shows one even when
		// this app is in front.
		AppPreferences.getPreferences().edit().putString("notification_key", mode).commit();
	}

	@Test
	public void notificationFollowsTheNotificationSetting() throws Exception {
		AppSettings maps = new AppSettings();
		maps.setVolumeEnabled(true);
		AppSettingsStore.saveSettings("com.example.maps", maps);
		start("com.example.camera");
		// Camera has no settings yet still gets a notification, and tapping it opens
		// AppSettingsActivity for camera.
		assertEquals("Camera: " + app.getString(StringResources.change_settings), text(notification()));
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(AppSettingsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("com.example.camera", tap.getStringExtra(AppSettingsActivity.PACKAGE_NAME));

		notificationSetting("1");
		controller.startCommand(0, 2);
		// Mode 1 drops the notification while camera is in front, and the notification returns
		// once the poll sees maps.
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
		Device.front("com.example.maps");
		seconds(1.5);
		assertEquals("Maps: " + app.getString(StringResources.change_settings), text(notification()));

		notificationSetting("0");
		controller.startCommand(0, 3);
		assertTrue(shadowOf(controller.get()).isForegroundStopped());

		notificationSetting("2");
		// Mode 2 with this app itself in front shows Open and the program name, and a tap opens
		// this package.
		Device.front(app.getPackageName());
		controller.startCommand(0, 4);
		assertEquals(app.getString(StringResources.program_name) + ": Open " + app.getString(StringResources.program_name), text(notification()));
		assertEquals(app.getPackageName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getPackageName());
	}

	@Test
	public void screenOffAppliesDefaultsAndScreenOnWaitsForTheKeyguard() throws Exception {
		AppSettings defaults = new AppSettings();
		defaults.setTimeoutEnabled(true);
		defaults.setTimeout(15000);
		AppSettingsStore.saveSettings("system defaults", defaults);
		start("com.example.camera");
		assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		// Camera's never timeout is saved after start and shows up as FLAG_KEEP_SCREEN_ON on the
		// overlay, not as a timeout value.
		AppSettings camera = new AppSettings();
		camera.setTimeoutEnabled(true);
		camera.setTimeoutNever(true);
		AppSettingsStore.saveSettings("com.example.camera", camera);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen off moves the service to notification id 10 with the screen-off text and applies
		// the defaults, so keep-screen-on stays clear.
		Device.runUntil(() -> shadowOf(controller.get()).getLastForegroundNotificationId() == 10);
		assertEquals(app.getString(StringResources.screen_off_notification), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		seconds(3);
		assertEquals(0, SystemSettingsController.layoutParams.flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode marks the keyguard as up: screen on brings back notification id 2,
		// but nothing restarts until the keyguard clears.
		shadowOf(keyguard).setInRestrictedInputMode(true);
		// Cleared so that the check below sees only services started after screen on.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Device.runUntil(() -> shadowOf(controller.get()).getLastForegroundNotificationId() == 2);
		seconds(1);
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(keyguard).setInRestrictedInputMode(false);
		seconds(0.2);
		// Once the keyguard clears, the service requests its own restart; delivering that intent
		// applies camera's settings and sets keep-screen-on.
		Intent restart = shadowOf(app).getNextStartedService();
		controller.withIntent(restart).startCommand(0, 2);
		assertTrue((SystemSettingsController.layoutParams.flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		// Shutdown makes the service stop itself; destroying it then restores the 60 s timeout.
		Device.runUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		controller = null;
		assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void languageChangeWithRestartGoesHomeAndBringsTheTaskBack() throws Exception {
		AppSettings maps = new AppSettings();
		maps.setLocaleEnabled(true);
		maps.setLocale("fi");
		maps.setLocaleAlt(true);
		maps.setVolumeEnabled(true);
		maps.setVolume(0.2f);
		AppSettingsStore.saveSettings("com.example.maps", maps);
		// Maps asks for Finnish with a restart and volume 0.2, and starting the service shows the
		// changing_language toast.
		start("com.example.maps");
		assertEquals(app.getString(StringResources.changing_language), ShadowToast.getTextOfLatestToast());
		// While the language change is under way, applySettings returns 2 and leaves the volume at
		// its original 5.
		assertEquals(2, SystemSettingsController.applySettings(new AppSettings()));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		seconds(1.5);
		// 1.5 s later the service sends the user to the home screen.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The device's part: Android 5 and later have no ActivityManagerNative.getConfiguration, so
		// here the host changes the language that the controller would.
		RuntimeEnvironment.setQualifiers("fi");
		// Once the new locale is in place, one poll ends the change and the next applies maps'
		// volume: 0.2 of 15 steps is 3.
		seconds(1.5);
		assertFalse(SystemSettingsController.changingLanguage);
		seconds(1.5);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
