/*
 * Reads and writes AppSettings rows keyed by package name through one shared database handle.
 * Loading feeds each column through the AppSettings setters, so the same clamps and checks apply
 * as for live edits. Saving writes every field, enabled or not, and replaces any earlier row for
 * that package.
 */
package fi.pridavia.appconfig.applist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fi.pridavia.appconfig.AppConfigApplication;

public class AppSettingsStore {
	/**
	 * Opened once, when the class is first used, so the application instance must exist by then.
	 */
	private static final SQLiteDatabase DATABASE = new AppSettingsDbHelper(AppConfigApplication.getInstance()).getWritableDatabase();

	public static void deleteSettings(String packageName) {
		DATABASE.delete("app_settings", "package= ?", new String[] { packageName });
	}

	public static AppSettings loadSettings(String packageName) {
		// The package column is unique, so at most one row matches.
		Cursor data = DATABASE.rawQuery("select * from app_settings where package = ?", new String[] { packageName });
		AppSettings settings = new AppSettings();

		// With no row, the caller gets the constructor defaults with every override off.
		if (data.moveToFirst()) {
			settings.setBrightness(readFloat(data, "brightness"));
			settings.setBrightnessAuto(readFloat(data, "brightness_auto"));
			settings.setBrightnessAutoEnabled(readBoolean(data, "brightness_auto_enabled"));
			settings.setBrightnessEnabled(readBoolean(data, "brightness_enabled"));
			settings.setTimeout(readInt(data, "timeout"));
			settings.setTimeoutNever(readBoolean(data, "timeout_never"));
			settings.setTimeoutEnabled(readBoolean(data, "timeout_enabled"));
			// A stored index outside the orientation table makes this throw.
			settings.setOrientationIndex(readInt(data, "orientation"));
			settings.setOrientationEnabled(readBoolean(data, "orientation_enabled"));
			settings.setVolume(readFloat(data, "volume"));
			settings.setVolumeEnabled(readBoolean(data, "volume_enabled"));
			settings.setData(readBoolean(data, "data"));
			settings.setDataEnabled(readBoolean(data, "data_enabled"));
			settings.setWifi(readBoolean(data, "wifi"));
			settings.setWifiEnabled(readBoolean(data, "wifi_enabled"));
			settings.setBluetooth(readBoolean(data, "bluetooth"));
			settings.setBluetoothEnabled(readBoolean(data, "bluetooth_enabled"));
			settings.setLocation(readInt(data, "location"));
			settings.setLocationEnabled(readBoolean(data, "location_enabled"));
			// A NULL locale column keeps "", since setLocale ignores null.
			settings.setLocale(readString(data, "locale"));
			settings.setLocaleEnabled(readBoolean(data, "locale_enabled"));
			settings.setLocaleAlt(readBoolean(data, "locale_alt"));
		}

		data.close();
		return settings;
	}

	public static void saveSettings(String packageName, AppSettings settings) {
		ContentValues data = new ContentValues();
		data.put("package", packageName);
		data.put("brightness", settings.getBrightness());
		data.put("brightness_auto", settings.getBrightnessAuto());
		data.put("brightness_auto_enabled", settings.isBrightnessAutoEnabled());
		data.put("brightness_enabled", settings.isBrightnessEnabled());
		data.put("timeout", settings.getTimeout());
		data.put("timeout_never", settings.isTimeoutNever());
		data.put("timeout_enabled", settings.isTimeoutEnabled());
		data.put("orientation", settings.getOrientationIndex());
		data.put("orientation_enabled", settings.isOrientationEnabled());
		data.put("volume", settings.getVolume());
		data.put("volume_enabled", settings.isVolumeEnabled());
		data.put("data", settings.isData());
		data.put("data_enabled", settings.isDataEnabled());
		data.put("wifi", settings.isWifi());
		data.put("wifi_enabled", settings.isWifiEnabled());
		data.put("bluetooth", settings.isBluetooth());
		data.put("bluetooth_enabled", settings.isBluetoothEnabled());
		data.put("location", settings.getLocation());
		data.put("location_enabled", settings.isLocationEnabled());
		data.put("locale", settings.getLocale());
		data.put("locale_enabled", settings.isLocaleEnabled());
		data.put("locale_alt", settings.isLocaleAlt());

		// The unique package column makes replace swap out any existing row for this package
		// instead of adding a second.
		DATABASE.replace("app_settings", null, data);
	}

	private static boolean readBoolean(Cursor data, String key) {
		// Only 1 counts as true; any other stored number reads as false.
		return readInt(data, key) == 1;
	}

	private static float readFloat(Cursor data, String key) {
		return data.getFloat(data.getColumnIndex(key));
	}

	private static int readInt(Cursor data, String key) {
		return data.getInt(data.getColumnIndex(key));
	}

	private static String readString(Cursor data, String key) {
		return data.getString(data.getColumnIndex(key));
	}
}
