/*
 * Holds one app's overrides: brightness, screen timeout, orientation, volume, mobile data, Wi-Fi,
 * Bluetooth, location and locale. Each setting has a value plus an enabled flag that says whether
 * it applies at all. Setters clamp or validate input, so the getters return values in a fixed
 * range. The orientation is kept as an index into a fixed table, and the timeout as milliseconds,
 * which the minute/second helpers split and join. copyFrom layers one object's enabled settings
 * over another's.
 */
package fi.pridavia.appconfig.applist;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.util.Pair;

import fi.pridavia.androidhelpers.IntArrayUtils;

@SuppressLint("InlinedApi")
public class AppSettings {
	// orientation values, indexed by the stored orientation index
	private static final int[] ORIENTATION_VALUES = { ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE };

	/**
	 * Every enabled flag starts false, so a new object overrides nothing until a caller turns a
	 * group on.
	 */
	private float brightness;
	private boolean brightnessEnabled;

	/**
	 * Read and written instead of brightness while brightnessAutoEnabled is set; kept in -1..0.
	 */
	private float brightnessAuto;
	private boolean brightnessAutoEnabled;

	private int timeoutMillis;
	/**
	 * A flag of its own, so timeoutMillis is kept and stored even while it is set.
	 */
	private boolean timeoutNever;
	private boolean timeoutEnabled;

	private int orientationIndex;
	private boolean orientationEnabled;

	private float volume;
	private boolean volumeEnabled;

	private boolean data;
	private boolean dataEnabled;

	private boolean wifi;
	private boolean wifiEnabled;

	private boolean bluetooth;
	private boolean bluetoothEnabled;

	/**
	 * Empty, a two-letter language such as "en", or language_country such as "en_US"; only
	 * setLocaleParts and copyFrom write it.
	 */
	private String locale = "";
	private boolean localeEnabled;
	private boolean localeAlt;

	/**
	 * Kept in 0..3 by setLocation.
	 */
	private int location;
	private boolean locationEnabled;

	/**
	 * Defaults: brightness 0.5, auto brightness 0, sensor orientation (index 0), timeout 60000 ms,
	 * volume 0.5.
	 */
	public AppSettings() {
		setBrightness(0.5f);
		setBrightnessAuto(0);
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setTimeoutMinutesSeconds(1, 0);
		setVolume(0.5f);
	}

	/**
	 * Overlays only the groups that other has enabled, and marks each of them enabled here; a
	 * disabled group in other leaves this object's value and flag untouched, so no flag is ever
	 * cleared. The brightness group also carries the auto value and its flag.
	 */
	public void copyFrom(AppSettings other) {
		if (other.brightnessEnabled) {
			this.brightness = other.brightness;
			this.brightnessAuto = other.brightnessAuto;
			this.brightnessAutoEnabled = other.brightnessAutoEnabled;
			this.brightnessEnabled = true;
		}

		if (other.timeoutEnabled) {
			this.timeoutMillis = other.timeoutMillis;
			this.timeoutNever = other.timeoutNever;
			this.timeoutEnabled = true;
		}

		if (other.orientationEnabled) {
			this.orientationIndex = other.orientationIndex;
			this.orientationEnabled = true;
		}

		if (other.volumeEnabled) {
			this.volume = other.volume;
			this.volumeEnabled = true;
		}

		if (other.dataEnabled) {
			this.data = other.data;
			this.dataEnabled = true;
		}

		if (other.wifiEnabled) {
			this.wifi = other.wifi;
			this.wifiEnabled = true;
		}

		if (other.bluetoothEnabled) {
			this.bluetooth = other.bluetooth;
			this.bluetoothEnabled = true;
		}

		if (other.locationEnabled) {
			this.location = other.location;
			this.locationEnabled = true;
		}

		if (other.localeEnabled) {
			this.locale = other.locale;
			this.localeAlt = other.localeAlt;
			this.localeEnabled = true;
		}
	}

	public float getBrightness() {
		return brightness;
	}

	public float getBrightnessAuto() {
		return brightnessAuto;
	}

	/**
	 * Picks the auto value or the manual value by the auto flag, matching setCurrentBrightness.
	 */
	public float getCurrentBrightness() {
		return isBrightnessAutoEnabled() ? getBrightnessAuto() : getBrightness();
	}

	public String getLocale() {
		return locale;
	}

	/**
	 * Splits by length only: "en_US" gives ("en", "US"), "en" gives ("en", ""), and "" or any
	 * other length gives ("", "").
	 */
	public Pair<String, String> getLocaleParts() {
		String lang = "";
		String country = "";

		if (locale.length() == 5) {
			lang = locale.substring(0, 2);
			country = locale.substring(3);
		} else if (locale.length() == 2) {
			lang = locale;
			country = "";
		}

		return Pair.create(lang, country);
	}

	public int getLocation() {
		return location;
	}

	public int getOrientationIndex() {
		return orientationIndex;
	}

	public int getOrientation() {
		// Stays in range because both setters validate before storing the index.
		return ORIENTATION_VALUES[orientationIndex];
	}

	public int getTimeout() {
		return timeoutMillis;
	}

	public Pair<Integer, Integer> getTimeoutParts() {
		// 95000 ms gives 1 minute (95000 / 60000) and 35 seconds (95 % 60).
		return Pair.create(timeoutMillis / 60000, (timeoutMillis / 1000) % 60);
	}

	public float getVolume() {
		return volume;
	}

	public boolean isBluetoothEnabled() {
		return bluetoothEnabled;
	}

	public boolean isBluetooth() {
		return bluetooth;
	}

	public boolean isBrightnessAutoEnabled() {
		return brightnessAutoEnabled;
	}

	public boolean isBrightnessEnabled() {
		return brightnessEnabled;
	}

	public boolean isDataEnabled() {
		return dataEnabled;
	}

	public boolean isData() {
		return data;
	}

	/**
	 * Only the main group flags count; brightnessAutoEnabled, timeoutNever and localeAlt alone do
	 * not.
	 */
	public boolean hasAnyOverride() {
		return brightnessEnabled | orientationEnabled | timeoutEnabled | volumeEnabled | dataEnabled | wifiEnabled | bluetoothEnabled | locationEnabled | localeEnabled;
	}

	public boolean isLocaleAlt() {
		return localeAlt;
	}

	public boolean isLocaleEnabled() {
		return localeEnabled;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public boolean isOrientationEnabled() {
		return orientationEnabled;
	}

	public boolean isTimeoutEnabled() {
		return timeoutEnabled;
	}

	public boolean isTimeoutNever() {
		return timeoutNever;
	}

	public boolean isVolumeEnabled() {
		return volumeEnabled;
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setBluetoothEnabled(boolean value) {
		this.bluetoothEnabled = value;
	}

	public void setBluetooth(boolean value) {
		this.bluetooth = value;
	}

	public void setBrightness(float value) {
		// Clamped to -1..1, so 1.7 becomes 1.
		value = value < -1 ? -1 : value;
		value = value > 1 ? 1 : value;

		brightness = value;
	}

	public void setBrightnessAuto(float value) {
		value = value < -1 ? -1 : value;
		// Clamped to -1..0, so 0.3 becomes 0.
		value = value > 0 ? 0 : value;

		this.brightnessAuto = value;
	}

	public void setBrightnessAutoEnabled(boolean value) {
		this.brightnessAutoEnabled = value;
	}

	/**
	 * Writes the field that getCurrentBrightness reads, so set the auto flag first or the value
	 * lands in the other field.
	 */
	public void setCurrentBrightness(float value) {
		if (isBrightnessAutoEnabled()) {
			setBrightnessAuto(value);
		} else {
			setBrightness(value);
		}
	}

	public void setBrightnessEnabled(boolean value) {
		this.brightnessEnabled = value;
	}

	public void setVolume(float volume) {
		volume = volume < 0 ? 0 : volume;
		volume = volume > 1 ? 1 : volume;

		this.volume = volume;
	}

	public void setTimeout(int timeoutMillis) {
		// Floor of 5 seconds: 3000 becomes 5000.
		timeoutMillis = timeoutMillis < 5000 ? 5000 : timeoutMillis;

		this.timeoutMillis = timeoutMillis;
	}

	public void setTimeoutNever(boolean timeoutNever) {
		this.timeoutNever = timeoutNever;
	}
	
	public void setTimeoutEnabled(boolean value) {
		this.timeoutEnabled = value;
	}

	public void setOrientationIndex(int value) {
		// Out-of-range indexes throw rather than clamp; loadSettings also goes through here.
		if (value < 0 || value >= ORIENTATION_VALUES.length) {
			throw new IllegalArgumentException("setOrientationIndex(" + value + "): value out of bounds[0.." + (ORIENTATION_VALUES.length - 1) + "]");
		}

		this.orientationIndex = value;
	}

	public void setOrientation(int value) {
		// Maps an ActivityInfo constant back to its table position; a constant not in the table
		// throws.
		int ordinal = IntArrayUtils.indexOf(ORIENTATION_VALUES, value);

		if (ordinal == -1) {
			throw new IllegalArgumentException("setOrientation(" + value + "): invalid orientation value");
		}

		this.orientationIndex = ordinal;
	}

	public void setOrientationEnabled(boolean value) {
		this.orientationEnabled = value;
	}

	public void setTimeoutMinutesSeconds(int minutes, int seconds) {
		// (1, 30) gives 90000 ms. There is no 5-second floor on this path.
		this.timeoutMillis = (minutes * 60 + seconds) * 1000;
	}
	
	public void setVolumeEnabled(boolean value) {
		this.volumeEnabled = value;
	}
	
	public void setData(boolean value) {
		this.data = value;
	}
	
	public void setDataEnabled(boolean value) {
		this.dataEnabled = value;
	}
	
	public void setWifi(boolean value) {
		this.wifi =value;
	}
	
	public void setWifiEnabled(boolean value) {
		this.wifiEnabled = value;
	}
	
	public void setLocale(String sLocale) {
		if (sLocale != null) {
			String lang = null;
			String country = "";

			// Needs an underscore at position 2. Null and other formats return early and keep the
			// current locale.
			if (sLocale.length() == 5 && sLocale.charAt(2) == '_') {
				lang = sLocale.substring(0, 2);
				country = sLocale.substring(3);
			} else if (sLocale.length() == 2) {
				lang = sLocale;
				country = "";
			} else {
				// invalid locale format, keep the current locale
				return;
			}

			setLocaleParts(lang, country);
		}
	}

	public void setLocaleParts(String lang, String country) {
		// Accepts only a two-letter language with a null, empty or two-letter country; anything
		// else is ignored silently. ("en", null) stores "en".
		if (lang != null && lang.length() == 2 && (country == null || country.length() == 2 || country.length() == 0)) {
			if (country != null && country.length() != 0) {
				this.locale = lang + "_" + country;
			} else {
				this.locale = lang;
			}
		}
	}

	public void setLocaleAlt(boolean localeAlt) {
		this.localeAlt = localeAlt;
	}
	
	public void setLocaleEnabled(boolean localeEnabled) {
		this.localeEnabled = localeEnabled;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public void setLocation(int location) {
		// Clamped to 0..3, so 7 becomes 3 and -2 becomes 0.
		if (location < 0) {
			location = 0;
		} else if (location > 3) {
			location = 3;
		}

		this.location = location;
	}
}
