/*
 * Drives the free per-app settings screen under Robolectric. Before each test, Device is seeded
 * with Maps, four hardware features are switched on, and a BackgroundService is created and bound.
 * open builds the screen from the intent the ui AppSettingsActivity makes for a package. Edits
 * made through view, click and slide are checked on screen, then read back from AppSettingsStore
 * once the activity pauses or is destroyed. A local receiver collects every "app settings changed"
 * broadcast in modeChanges, so tests see what the list would be told.
 */
package fi.pridavia.appconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fi.pridavia.androidhelpers.Slider;
import fi.pridavia.appconfig.Device;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;
import fi.pridavia.appconfig.free.AppSettingsActivity;
import fi.pridavia.appconfig.service.BackgroundService;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<AppSettingsActivity> controller;
	AppSettingsActivity activity;
	/**
	 * Filled in arrival order by the receiver registered in device.
	 */
	List<Intent> modeChanges = new ArrayList<Intent>();
	BackgroundService service;

	@Before
	public void device() throws Exception {
		Device.reset();
		Device.installApp("com.example.maps", "Maps");
		// Telephony, Wi-Fi, Bluetooth and the light sensor start on. One test turns them off to
		// hide the sections that need them.
		for (String feature : new String[] {PackageManager.FEATURE_TELEPHONY, PackageManager.FEATURE_WIFI,
				PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_SENSOR_LIGHT})
			shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
		// As on a device, binding creates the service and hands over its messenger.
		service = Robolectric.buildService(BackgroundService.class).create().get();
		// Any bind to BackgroundService receives this instance's onBind binder, so the screen
		// reaches the service built above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				modeChanges.add(intent);
			}
		}, new IntentFilter("app settings changed"));
	}

	@After
	public void stopService() {
		// Pairs with the create in device, so each test's service is torn down.
		service.onDestroy();
	}

	void open(String packageName) throws Exception {
		// The intent comes from the ui class's getIntent, while the free class is the one that
		// runs.
		controller = Robolectric.buildActivity(AppSettingsActivity.class,
				fi.pridavia.appconfig.ui.AppSettingsActivity.getIntent(app, packageName)).setup();
		activity = controller.get();
		Device.runUntil(() -> true);
	}

	<T extends View> T view(int id) {
		// The cast is unchecked: the caller's expected type decides the view type, so a wrong id
		// fails only where the result is used.
		return (T) activity.findViewById(id);
	}

	void click(int id) throws Exception {
		view(id).performClick();
		Device.runUntil(() -> true);
	}

	boolean checked(int id) {
		return ((CompoundButton) view(id)).isChecked();
	}

	Menu menu() {
		return ((Toolbar) activity.findViewById(IdResources.action_bar)).getMenu();
	}

	void slide(int id, float value) {
		Slider slider = view(id);
		slider.setValue(value);
		// setValue moves the slider. The listener is then called by hand with fromUser true, so
		// the screen handles the change as a user's drag.
		shadowOf((SeekBar) slider).getOnSeekBarChangeListener().onProgressChanged(slider, slider.getProgress(), true);
	}

	@Test
	public void opensWithTheStoredValues() throws Exception {
		AppSettings stored = new AppSettings();
		stored.setBrightnessEnabled(true);
		stored.setBrightness(0.5f);
		stored.setOrientationEnabled(true);
		stored.setOrientationIndex(2);
		stored.setTimeoutEnabled(true);
		// 95000 ms is 1 min 35 s, shown below as "01" and "35".
		stored.setTimeout(95000);
		stored.setVolumeEnabled(true);
		stored.setVolume(0.4f);
		stored.setWifiEnabled(true);
		stored.setWifi(true);
		stored.setLocationEnabled(true);
		// Location index 2 shows as Networks in a spinner with four entries.
		stored.setLocation(2);
		AppSettingsStore.saveSettings("com.example.maps", stored);
		Drawable icon = new ColorDrawable(Color.RED);
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.maps", icon);
		open("com.example.maps");

		assertEquals("Maps", activity.getSupportActionBar().getTitle());
		assertSame(icon, ((Toolbar) view(IdResources.action_bar)).getLogo());
		assertTrue(checked(IdResources.brightness_toggle));
		assertEquals(View.VISIBLE, view(IdResources.brightness_auto_toggle).getVisibility());
		assertEquals(0.5f, ((Slider) view(IdResources.brightness_slider)).getValue(), 0.01f);
		assertEquals(2, ((Spinner) view(IdResources.orientation_spinner)).getSelectedItemPosition());
		assertEquals("Landscape", ((Spinner) view(IdResources.orientation_spinner)).getSelectedItem().toString());
		assertEquals("01", ((EditText) view(IdResources.timeout_minutes)).getText().toString());
		assertEquals("35", ((EditText) view(IdResources.timeout_seconds)).getText().toString());
		assertTrue(checked(IdResources.timeout_manual));
		// Volume is compared to within 1/15.
		assertEquals(0.4f, ((Slider) view(IdResources.volume_slider)).getValue(), 1f / 15);
		assertTrue(checked(IdResources.wifi_toggle) && checked(IdResources.wifi_on));
		assertFalse(checked(IdResources.data_toggle));
		Spinner location = view(IdResources.location_spinner);
		assertEquals("Networks", location.getSelectedItem().toString());
		assertEquals(4, location.getCount());
		assertEquals(View.VISIBLE, view(IdResources.locale_toggle).getVisibility());
		Spinner locales = view(IdResources.locale_spinner);
		List<String> names = new ArrayList<String>();
		for (int item = 0; item < locales.getCount(); item++)
			names.add(locales.getItemAtPosition(item).toString());
		// The locale list holds names in their own languages, such as Suomi and Deutsch.
		assertTrue(names.contains("Suomi") && names.contains("Deutsch"));
		assertEquals("Restart Maps to change the language", ((CompoundButton) view(IdResources.locale_alt_check)).getText().toString());

		// Recreated, as on rotation, the screen keeps its place.
		ScrollView scroll = view(IdResources.app_settings_scroll);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		int bottom = scroll.getScrollY();
		assertTrue(bottom > 0);
		controller.recreate();
		activity = controller.get();
		Device.runUntil(() -> true);
		assertEquals(bottom, ((ScrollView) view(IdResources.app_settings_scroll)).getScrollY());
	}

	@Test
	public void sectionsFollowTheDeviceAndHiddenOnesAreStoredOff() throws Exception {
		// With these features off and both permissions denied, every section that needs them is
		// hidden.
		for (String feature : new String[] {PackageManager.FEATURE_TELEPHONY, PackageManager.FEATURE_WIFI,
				PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_SENSOR_LIGHT})
			shadowOf(app.getPackageManager()).setSystemFeature(feature, false);
		Device.deny(Manifest.permission.WRITE_SECURE_SETTINGS);
		Device.deny(Manifest.permission.CHANGE_CONFIGURATION);
		AppSettings stored = new AppSettings();
		stored.setBrightnessEnabled(true);
		stored.setBrightnessAutoEnabled(true);
		stored.setWifiEnabled(true);
		stored.setLocaleEnabled(true);
		AppSettingsStore.saveSettings("com.example.maps", stored);
		open("com.example.maps");

		// The assertion message is the view's resource name, so a failure says which view was
		// still shown.
		for (int id : new int[] {IdResources.data_toggle, IdResources.wifi_group, IdResources.bluetooth_div, IdResources.location_spinner,
				IdResources.locale_toggle, IdResources.locale_alt_check, IdResources.brightness_auto_toggle})
			assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, view(id).getVisibility());
		click(IdResources.volume_toggle);
		// Pausing saves. Wi-Fi, locale and auto brightness were stored enabled but come back
		// disabled, while brightness and the newly set volume stay on.
		controller.pause();
		AppSettings saved = AppSettingsStore.loadSettings("com.example.maps");
		assertTrue(saved.isVolumeEnabled() && saved.isBrightnessEnabled());
		assertFalse(saved.isWifiEnabled() || saved.isLocaleEnabled() || saved.isBrightnessAutoEnabled());
	}

	@Test
	public void editsAreSavedOnLeavingAndTellTheList() throws Exception {
		open("com.example.maps");
		click(IdResources.volume_toggle);
		// The toggle alone sends one broadcast naming the package with enabled true.
		assertEquals(1, modeChanges.size());
		assertEquals("com.example.maps", modeChanges.get(0).getStringExtra("package name"));
		assertTrue(modeChanges.get(0).getBooleanExtra("enabled", false));
		slide(IdResources.volume_slider, 0.2f);
		// 0.2 of the volume range reads as 3.
		assertEquals("3", ((android.widget.TextView) view(IdResources.volume_value)).getText().toString());

		click(IdResources.brightness_toggle);
		slide(IdResources.brightness_slider, -0.5f);
		// -0.5 reads as -50, and the auto slider's -0.75 later reads as -75 in the same label.
		assertEquals("-50", ((android.widget.TextView) view(IdResources.brightness_value)).getText().toString());
		click(IdResources.brightness_auto_toggle);
		slide(IdResources.brightness_auto_slider, -0.75f);
		assertEquals("-75", ((android.widget.TextView) view(IdResources.brightness_value)).getText().toString());

		click(IdResources.timeout_toggle);
		EditText minutes = view(IdResources.timeout_minutes);
		// The field opens showing "01", so a third typed digit is refused and the text stays "01".
		minutes.getText().append("5");
		assertEquals("01", minutes.getText().toString());
		minutes.getText().clear();
		minutes.getText().append("7");
		// Calling the focus listener directly pads "7" to "07".
		minutes.getOnFocusChangeListener().onFocusChange(minutes, false);
		assertEquals("07", minutes.getText().toString());

		click(IdResources.wifi_toggle);
		click(IdResources.wifi_off);
		click(IdResources.orientation_toggle);
		Spinner orientation = view(IdResources.orientation_spinner);
		orientation.setSelection(5);
		// Waits until the spinner shows its new choice before the screen is torn down.
		Device.runUntil(() -> orientation.getSelectedView() != null
				&& "Sensor landscape".equals(((android.widget.TextView) orientation.getSelectedView()).getText().toString()));
		Device.runUntil(() -> true);
		// Leaving the screen saves everything; 7 minutes are stored as 7 × 60000 = 420000 ms.
		controller.pause().stop().destroy();

		AppSettings saved = AppSettingsStore.loadSettings("com.example.maps");
		assertEquals(0.2f, saved.getVolume(), 0.01f);
		assertEquals(-0.5f, saved.getBrightness(), 0.01f);
		assertEquals(-0.75f, saved.getBrightnessAuto(), 0.01f);
		assertTrue(saved.isBrightnessAutoEnabled());
		assertEquals(7 * 60000, saved.getTimeout());
		assertTrue(saved.isWifiEnabled());
		assertFalse(saved.isWifi());
		assertEquals(5, saved.getOrientationIndex());
		assertTrue(saved.isOrientationEnabled());

		// Reopening reloads what was saved.
		open("com.example.maps");
		assertTrue(checked(IdResources.volume_toggle) && checked(IdResources.wifi_off));
		assertEquals("07", ((EditText) view(IdResources.timeout_minutes)).getText().toString());
	}

	@Test
	public void clearSettingsStartsAFreshScreenAndTellsTheList() throws Exception {
		AppSettings stored = new AppSettings();
		stored.setVolumeEnabled(true);
		AppSettingsStore.saveSettings("com.example.maps", stored);
		open("com.example.maps");
		// Kept to show that clearing puts a new fragment instance in place.
		Object before = activity.getSupportFragmentManager().findFragmentById(IdResources.settings_container);

		menu().performIdentifierAction(IdResources.clear_settings, 0);
		Device.runUntil(() -> true);
		assertFalse(AppSettingsStore.loadSettings("com.example.maps").hasAnyOverride());
		assertNotSame(before, activity.getSupportFragmentManager().findFragmentById(IdResources.settings_container));
		assertFalse(checked(IdResources.volume_toggle));
		// The only broadcast so far, sent by clearing, reports enabled false.
		assertFalse(modeChanges.get(0).getBooleanExtra("enabled", true));
		controller.pause();
		// Pausing after clearing doesn't write the old values back.
		assertFalse(AppSettingsStore.loadSettings("com.example.maps").hasAnyOverride());
	}

	@Test
	public void openStartsTheAppAndHidesWithoutALaunchIntent() throws Exception {
		open("com.example.maps");
		assertEquals("Open Maps", menu().findItem(IdResources.launch_app).getTitle().toString());
		menu().performIdentifierAction(IdResources.launch_app, 0);
		// The open item starts the component com.example.maps.Main.
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), shadowOf(activity).getNextStartedActivity().getComponent());

		// Sync is installed with a null category, and its open item is then hidden.
		Device.installApp("com.example.sync", "Sync", null);
		open("com.example.sync");
		assertFalse(menu().findItem(IdResources.launch_app).isVisible());

		// A package that is gone, as after a tap on an old notification, shows no settings.
		open("com.example.gone");
		// An unknown package leaves the settings container without a fragment.
		assertNull(activity.getSupportFragmentManager().findFragmentById(IdResources.settings_container));
	}

	@Test
	public void brightnessPreviewGoesToTheServiceAndStops() throws Exception {
		open("com.example.maps");
		click(IdResources.brightness_toggle);
		slide(IdResources.brightness_slider, 0.5f);
		// Waits for the system brightness setting to take the preview value for 0.5. The toast
		// then says live preview is on.
		Device.runUntil(() -> Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) == 137);
		assertEquals(app.getString(StringResources.live_preview_on), ShadowToast.getTextOfLatestToast());

		// Switching brightness off ends the preview with the off toast.
		click(IdResources.brightness_toggle);
		assertEquals(app.getString(StringResources.live_preview_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingThisAppsOwnSettingsRestartsARunningService() throws Exception {
		// Marks this app's own service as running before its settings are opened.
		Device.serviceRunning(app.getPackageName());
		open(app.getPackageName());
		// Clearing earlier starts means the started service seen after the pause comes from
		// saving.
		shadowOf(app).clearStartedServices();
		click(IdResources.volume_toggle);
		controller.pause();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
