/*
 * Checks AppSettings' value rules: setters clamp to their ranges, orientation goes through a fixed
 * table, locales split into language and country, and copyFrom overlays only enabled groups. The
 * last two tests check that AppSettingsDbHelper upgrades an older settings.db schema and keeps its
 * rows, or starts an empty table when the upgrade fails.
 */
package fi.pridavia.appconfig.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsRulesTest {
	@Test
	public void settersClampToTheirRanges() {
		AppSettings settings = new AppSettings();
		// Brightness clamps into 0..1, so 2 reads back as 1.
		settings.setBrightness(2);
		assertEquals(1, settings.getBrightness(), 0);
		// The auto adjustment runs from -1 to 0, so 0.5 clamps to 0. With auto on,
		// setCurrentBrightness sends -3 there as -1, while the manual brightness stays 1.
		settings.setBrightnessAuto(0.5f);
		assertEquals(0, settings.getBrightnessAuto(), 0);
		settings.setBrightnessAutoEnabled(true);
		settings.setCurrentBrightness(-3);
		assertEquals(-1, settings.getBrightnessAuto(), 0);
		assertEquals(1, settings.getBrightness(), 0);
		settings.setVolume(-1);
		assertEquals(0, settings.getVolume(), 0);
		// 1000 ms is below the 5000 ms floor; minutes and seconds read back as the same pair that
		// was set.
		settings.setTimeout(1000);
		assertEquals(5000, settings.getTimeout());
		settings.setTimeoutMinutesSeconds(1, 35);
		assertEquals(Pair.create(1, 35), settings.getTimeoutParts());
		// Location clamps into 0..3 at both ends.
		settings.setLocation(7);
		assertEquals(3, settings.getLocation());
		settings.setLocation(-2);
		assertEquals(0, settings.getLocation());
		// The value is an ActivityInfo orientation and the index is its place in the table:
		// reverse portrait is index 6, and index 2 is landscape.
		settings.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		assertEquals(6, settings.getOrientationIndex());
		settings.setOrientationIndex(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getOrientation());
	}

	/**
	 * Both an index past the table and a value the table lacks throw instead of clamping.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void orientationIndexOutsideTheTableThrows() {
		new AppSettings().setOrientationIndex(8);
	}

	@Test(expected = IllegalArgumentException.class)
	public void orientationValueOutsideTheTableThrows() {
		new AppSettings().setOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	@Test
	public void localeKeepsOnlyLanguageOrLanguageAndCountry() {
		AppSettings settings = new AppSettings();
		settings.setLocale("fi_FI");
		assertEquals(Pair.create("fi", "FI"), settings.getLocaleParts());
		// Neither a word that isn't a locale code nor a three-letter country is taken, so fi_FI
		// stays. A null country keeps just the language, which reads back with an empty country.
		settings.setLocale("english");
		settings.setLocaleParts("sv", "FIN");
		assertEquals("fi_FI", settings.getLocale());
		settings.setLocaleParts("sv", null);
		assertEquals(Pair.create("sv", ""), settings.getLocaleParts());
	}

	@Test
	public void copyFromOverlaysOnlyEnabledGroups() {
		AppSettings defaults = new AppSettings();
		defaults.setVolumeEnabled(true);
		defaults.setVolume(0.9f);
		defaults.setWifiEnabled(true);
		defaults.setWifi(true);
		AppSettings app = new AppSettings();
		app.setWifiEnabled(true);
		app.setBrightnessEnabled(true);
		app.setBrightnessAutoEnabled(true);
		app.setBrightnessAuto(-0.5f);
		app.setVolume(0.1f);

		// Only groups enabled in app come over: wifi brings false over true, and brightness brings
		// auto -0.5. Volume isn't enabled in app, so 0.9 and its flag stay, and timeout stays off.
		defaults.copyFrom(app);
		assertTrue(defaults.isVolumeEnabled());
		assertEquals(0.9f, defaults.getVolume(), 0);
		assertFalse(defaults.isWifi());
		assertTrue(defaults.isBrightnessAutoEnabled());
		assertEquals(-0.5f, defaults.getCurrentBrightness(), 0);
		assertFalse(defaults.isTimeoutEnabled());
	}

	/**
	 * Creates settings.db by hand at the given schema number, with only package and volume columns
	 * plus any extras, and one maps row with volume_enabled 1.
	 */
	SQLiteDatabase oldDatabase(int version, String columns) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("settings.db", 0, null);
		db.execSQL("create table app_settings (_id integer primary key autoincrement, package text unique not null, volume real, volume_enabled integer" + columns + ")");
		ContentValues row = new ContentValues();
		row.put("package", "com.example.maps");
		row.put("volume_enabled", 1);
		db.insert("app_settings", null, row);
		db.setVersion(version);
		return db;
	}

	@Test
	public void upgradeAddsTheLaterColumnsAndKeepsTheRows() {
		// Opening through the helper at schema 17 adds the later columns, and the maps row keeps
		// its value.
		oldDatabase(17, "").close();
		SQLiteDatabase db = new AppSettingsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor row = db.rawQuery("select volume_enabled, locale, locale_enabled, locale_alt, location, location_enabled from app_settings", null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		row.close();
		db.close();
	}

	@Test
	public void aFailingUpgradeStartsAgainWithAnEmptyTable() {
		// With a location column already present at schema 19, the upgrade fails, and the helper
		// recreates the table empty but with the current columns.
		oldDatabase(19, ", location integer").close();
		SQLiteDatabase db = new AppSettingsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor rows = db.rawQuery("select location, brightness from app_settings", null);
		assertEquals(0, rows.getCount());
		rows.close();
		db.close();
	}
}
