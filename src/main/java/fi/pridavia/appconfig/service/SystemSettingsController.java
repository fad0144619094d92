/*
 * Applies an app's system settings (locale, music volume, brightness, orientation, screen timeout,
 * Bluetooth, Wi-Fi, mobile data, location) and later restores the device's earlier values. Most
 * setters treat Integer.MIN_VALUE as "restore": the first change records the prior value in a
 * saved field, and a restore writes it back and resets the field to the marker. applySettings and
 * restoreAll drive the setters, then persist or clear these fields in the "system_settings.tmp"
 * preferences, which the static initializer reloads in a new process. Dimming, orientation and
 * keep-screen-on act through a system overlay window that updateOverlay refreshes.
 */
package fi.pridavia.appconfig.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.applist.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class SystemSettingsController
{
	/**
	 * Bound to the looper of the thread that first loads this class; restartWithLocale posts its
	 * delayed steps here.
	 */
	private static final Handler		handler				= new Handler();
	/**
	 * Lowest level on the 0 to 255 brightness scale used by setBrightness, read once when the
	 * class loads.
	 */
	private static final int			minBrightness		= readMinBrightness();
	/**
	 * Full-screen view whose black background alpha darkens the screen for negative brightness
	 * values.
	 */
	static final View					overlayView;
	private final static Runnable		overlayUpdater		= new OverlayUpdater();
	/**
	 * Not touchable or focusable, so the overlay takes no input; the setters rewrite
	 * screenBrightness, screenOrientation and FLAG_KEEP_SCREEN_ON, and OverlayUpdater reads them.
	 */
	final static LayoutParams			layoutParams		= new LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, LayoutParams.FLAG_NOT_TOUCHABLE
																| LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSPARENT);
	// Values saved before a setting was changed; Integer.MIN_VALUE when nothing is saved
	private static int					savedBluetooth		= Integer.MIN_VALUE;
	private static int					savedBrightnessMode	= Integer.MIN_VALUE;
	/**
	 * Current dimming level from 0 to 1 on the overlay, 0 when not dimmed; OverlayUpdater uses it
	 * to decide whether the overlay is still needed.
	 */
	static float						brightness;
	private static int					savedBrightness		= Integer.MIN_VALUE;
	private static int					savedMobileData		= Integer.MIN_VALUE;
	private static int					savedScreenTimeout	= Integer.MIN_VALUE;
	private static int					savedVolume			= Integer.MIN_VALUE;
	private static int					savedWifi			= Integer.MIN_VALUE;
	private static int					savedLocation		= Integer.MIN_VALUE;
	/**
	 * Locale name, as language or language_country, from before the first change; null when none
	 * is saved.
	 */
	private static String				savedLocale;
	/**
	 * Set by setLocationMode when the network location bit is switched on; applySettings reports
	 * it as 1.
	 */
	private static boolean				locationChanged		= false;
	/**
	 * True from restartWithLocale until RestoreTaskRunnable finishes; while it is set,
	 * applySettings changes nothing and returns 2.
	 */
	static boolean						changingLanguage	= false;

	static
	{
		// Reload values saved by an earlier process before any setter can overwrite them.
		loadSavedState();

		overlayView = new View(AppConfigApplication.getInstance(), null, 0);
		final ColorDrawable drawable = new ColorDrawable(Color.BLACK);
		// Starts fully transparent; setOverlayAlpha raises the alpha to dim.
		drawable.setAlpha(0);
		if (AppConfigApplication.sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
			overlayView.setBackgroundDrawable(drawable);
		else
			overlayView.setBackground(drawable);
		// These are the neutral values OverlayUpdater checks for, so an updateOverlay with nothing
		// set does not add the view.
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
		if (AppConfigApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			layoutParams.flags |= LayoutParams.FLAG_HARDWARE_ACCELERATED;
			overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Runs synchronously on the caller's thread; it must follow any change to layoutParams or the
	 * overlay alpha for that change to reach the window.
	 */
	public static void updateOverlay()
	{
		overlayUpdater.run();
	}

	/**
	 * Returns 2 when a locale restart is pending, whether from before or started here, 1 when the
	 * network location bit was switched on, else 0. Disabled settings are passed as
	 * Integer.MIN_VALUE, or null for the locale, so their earlier values are restored. The overlay
	 * is refreshed after brightness, orientation and timeout, which only edit layoutParams, and
	 * the saved values are persisted last.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static int applySettings(final AppSettings appSettings)
	{
		locationChanged = false;
		if (changingLanguage)
			return 2;
		if (appSettings.isLocaleEnabled())
		{
			setLocale(appSettings.getLocale(), appSettings.isLocaleAlt());
			// A restart request schedules the delayed sequence and sets changingLanguage; the
			// other settings wait for a later call.
			if (changingLanguage)
				return 2;
		}
		else
			setLocale(null, false);
		setVolume(appSettings.isVolumeEnabled() ? appSettings.getVolume() : Integer.MIN_VALUE);
		if (!appSettings.isBrightnessEnabled())
			setBrightness(false, Integer.MIN_VALUE);
		else
			setBrightness(appSettings.isBrightnessAutoEnabled(), appSettings.getCurrentBrightness());
		setOrientation(appSettings.isOrientationEnabled() ? appSettings.getOrientation() : Integer.MIN_VALUE);
		// Integer.MAX_VALUE stands for "never"; setScreenTimeout turns it into FLAG_KEEP_SCREEN_ON
		// instead of writing a system value.
		setScreenTimeout(appSettings.isTimeoutEnabled() ? (appSettings.isTimeoutNever() ? Integer.MAX_VALUE : appSettings.getTimeout()) : Integer.MIN_VALUE);
		updateOverlay();
		setBluetooth(appSettings.isBluetoothEnabled() ? (appSettings.isBluetooth() ? 1 : 0) : Integer.MIN_VALUE);
		setWifi(appSettings.isWifiEnabled() ? (appSettings.isWifi() ? 1 : 0) : Integer.MIN_VALUE);
		// Mobile data goes through reflection into hidden framework members, so a failure is
		// logged and the remaining settings still apply.
		try
		{
			setMobileData(appSettings.isDataEnabled() ? (appSettings.isData() ? 1 : 0) : Integer.MIN_VALUE);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			setLocationMode(appSettings.isLocationEnabled() ? appSettings.getLocation() : Integer.MIN_VALUE);
		}
		catch (final SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		saveState();
		return locationChanged ? 1 : 0;
	}

	/**
	 * Passes the restore marker to every setter, then deletes the persisted copy instead of saving
	 * it. Unlike applySettings it does not check changingLanguage or report location changes.
	 */
	public static void restoreAll()
	{
		setBrightness(false, Integer.MIN_VALUE);
		setOrientation(Integer.MIN_VALUE);
		setScreenTimeout(Integer.MIN_VALUE);
		updateOverlay();
		setBluetooth(Integer.MIN_VALUE);
		setWifi(Integer.MIN_VALUE);
		try
		{
			setMobileData(Integer.MIN_VALUE);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		setVolume(Integer.MIN_VALUE);
		try
		{
			setLocationMode(Integer.MIN_VALUE);
		}
		catch (final SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		setLocale(null, false);
		clearSavedSettings();
	}

	/**
	 * A brightness of Integer.MIN_VALUE with autoBrightness false restores the saved level and
	 * mode. Values from 0 to 1 set a manual level between minBrightness and 255; negative values
	 * use minBrightness and dim the overlay by their magnitude. With minBrightness 20 and
	 * brightness 0.5 the level is (int)(20 + 235 * 0.5) = 137, and layoutParams.screenBrightness
	 * becomes 137/255.
	 */
	public static void setBrightness(final boolean autoBrightness, final float brightness)
	{
		// Reset first so that auto mode and restore leave no window-level override; only the
		// manual branch sets it again.
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		// A brightness of -0.4, for example, gives an overlay alpha of (int)(0.4 * 0.5 * 255) =
		// 51.
		if ((brightness == Integer.MIN_VALUE) || (brightness >= 0f))
			setOverlayAlpha(Integer.MIN_VALUE);
		else
			setOverlayAlpha(-brightness);
		final ContentResolver resolver = AppConfigApplication.getInstance().getContentResolver();
		if (autoBrightness || (brightness != Integer.MIN_VALUE))
		{
			final int oldAutoBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
					Integer.MIN_VALUE);
			if (autoBrightness)
			{
				if (oldAutoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
				{
					if (savedBrightness != Integer.MIN_VALUE) // restore only
																// oldBrightness,
																// newBrightness
																// should be the
																// same
					{
						Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
						savedBrightness = Integer.MIN_VALUE;
					}
					// If the saved mode was already automatic, going back to automatic returns to
					// the original state, so there is nothing left to restore.
					if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						savedBrightnessMode = Integer.MIN_VALUE;
					else
						savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
					Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				}
			}
			else
			{
				final int oldBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Integer.MIN_VALUE);
				final int value = (brightness < 0f) ? minBrightness
						: (int) (minBrightness + (255 - minBrightness) * brightness);
				// Save the old level only on the first change; if the new level equals the saved
				// one, the device is back at its original level and the saved value is dropped.
				if ((savedBrightness == Integer.MIN_VALUE) && (oldBrightness != value))
					savedBrightness = oldBrightness;
				else if (savedBrightness == value)
					savedBrightness = Integer.MIN_VALUE;
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
				layoutParams.screenBrightness = value / 255f;
				if (oldAutoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				{
					if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
						savedBrightnessMode = Integer.MIN_VALUE;
					else
						savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
					Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			}
		}
		else
		{
			if (savedBrightness != Integer.MIN_VALUE)
			{
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
				savedBrightness = Integer.MIN_VALUE;
			}
			if (savedBrightnessMode != Integer.MIN_VALUE)
			{
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
				savedBrightnessMode = Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * Only edits layoutParams, so updateOverlay must run afterwards; SCREEN_ORIENTATION_BEHIND is
	 * the neutral value that lets the overlay be removed.
	 */
	public static void setOrientation(final int orientation)
	{
		layoutParams.screenOrientation = (orientation == Integer.MIN_VALUE ? ActivityInfo.SCREEN_ORIENTATION_BEHIND
				: orientation);
	}

	/**
	 * Integer.MAX_VALUE keeps the screen on through the overlay flag and leaves the system timeout
	 * alone; any other value clears that flag. A normal timeout saves the system value once and
	 * writes the new one; Integer.MIN_VALUE writes the saved value back.
	 */
	public static void setScreenTimeout(final int timeout)
	{
		ContentResolver resolver = AppConfigApplication.getInstance().getContentResolver();

		if (timeout == Integer.MAX_VALUE)
			layoutParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
		else
		{
			layoutParams.flags &= ~LayoutParams.FLAG_KEEP_SCREEN_ON;
			if (timeout == Integer.MIN_VALUE)
			{
				if (savedScreenTimeout != Integer.MIN_VALUE)
				{
					Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
					savedScreenTimeout = Integer.MIN_VALUE;
				}
			}
			else
			{
				if (savedScreenTimeout == Integer.MIN_VALUE)
					savedScreenTimeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT,
							Integer.MIN_VALUE);
				Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
			}
		}
	}

	/**
	 * Empties the persisted copy of the saved values; the in-memory fields are left as they are.
	 */
	private static void clearSavedSettings()
	{
		// commit writes synchronously.
		AppConfigApplication.getInstance().getSharedPreferences("system_settings.tmp", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Runs getprop for ro.lcd_min_brightness and falls back to 20 when the command fails or its
	 * output is missing, empty or not an integer.
	 */
	private static int readMinBrightness()
	{
		int brightness = 20;
		BufferedReader br = null;
		try
		{
			final Process process = Runtime.getRuntime().exec("getprop ro.lcd_min_brightness");
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final String value = br.readLine();
			if ((value != null) && (value.length() != 0))
				brightness = Integer.parseInt(value);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		catch (final NumberFormatException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
				try
				{
					br.close();
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
		}
		return brightness;
	}

	/**
	 * Formats the system locale as language, or as language_country when a country is set, e.g.
	 * en_US; setLocale splits this form again.
	 */
	private static String currentLocaleName()
	{
		final Locale l = Resources.getSystem().getConfiguration().locale;
		final String language = l.getLanguage();
		final String country = l.getCountry();
		return country.length() == 0 ? language : language + "_" + country;
	}

	/**
	 * From KitKat reads LOCATION_MODE directly. Earlier releases build the same bit set from the
	 * allowed-providers list, the sensors-only bit for gps and the battery-saving bit for network,
	 * so both together sum to high accuracy.
	 */
	@SuppressLint("InlinedApi")
	private static int readLocationMode() throws SettingNotFoundException
	{
		int result = 0;
		final ContentResolver resolver = AppConfigApplication.getInstance().getContentResolver();
		if (AppConfigApplication.sdkVersion >= Build.VERSION_CODES.KITKAT)
			result = Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE);
		else
		{
			final String providers = Settings.Secure.getString(resolver,
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (providers != null)
			{
				if (providers.contains("gps"))
					result += Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
				if (providers.contains("network"))
					result += Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
			}
		}
		return result;
	}

	/**
	 * From Gingerbread calls the hidden getMobileDataEnabled of the connectivity service through
	 * reflection; older releases count any data state other than disconnected as enabled.
	 */
	private static boolean isMobileDataEnabled() throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException
	{
		boolean result;
		if (AppConfigApplication.sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
		{
			final ConnectivityManager cm = (ConnectivityManager) AppConfigApplication.getInstance().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			final Class<?> cmClass = Class.forName(cm.getClass().getName());
			final Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			result = (Boolean) method.invoke(cm);
		}
		else
		{
			final TelephonyManager tm = (TelephonyManager) AppConfigApplication.getInstance().getSystemService(
					Context.TELEPHONY_SERVICE);
			result = (tm.getDataState() != TelephonyManager.DATA_DISCONNECTED);
		}
		return result;
	}

	/**
	 * True only when the battery-saving (network) bit goes from clear to set, e.g. mode 1 to 3;
	 * turning it off or leaving it on gives false.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private static boolean isNetworkEnabling(final int oldMode, final int newMode)
	{
		return (((oldMode & Settings.Secure.LOCATION_MODE_BATTERY_SAVING) == 0) && ((newMode & Settings.Secure.LOCATION_MODE_BATTERY_SAVING) != 0));
	}

	/**
	 * The enabling state counts as on, so the recorded prior state matches a switch-on still in
	 * progress.
	 */
	private static boolean isWifiEnabled()
	{
		final WifiManager wifiManager = (WifiManager) AppConfigApplication.getInstance().getSystemService(
				Context.WIFI_SERVICE);
		final int wifiState = wifiManager.getWifiState();
		return ((wifiState == WifiManager.WIFI_STATE_ENABLED) || (wifiState == WifiManager.WIFI_STATE_ENABLING));
	}

	/**
	 * Missing keys read as Integer.MIN_VALUE or null, the same markers that mean nothing is saved.
	 */
	private static void loadSavedState()
	{
		final SharedPreferences prefs = AppConfigApplication.getInstance().getSharedPreferences("system_settings.tmp",
				Context.MODE_PRIVATE);
		savedBrightnessMode = prefs.getInt("brightness_mode", Integer.MIN_VALUE);
		savedBrightness = prefs.getInt("brightness_value", Integer.MIN_VALUE);
		savedScreenTimeout = prefs.getInt("timeout", Integer.MIN_VALUE);
		savedVolume = prefs.getInt("volume", Integer.MIN_VALUE);
		savedMobileData = prefs.getInt("data", Integer.MIN_VALUE);
		savedWifi = prefs.getInt("wifi", Integer.MIN_VALUE);
		savedBluetooth = prefs.getInt("bluetooth", Integer.MIN_VALUE);
		savedLocation = prefs.getInt("location", Integer.MIN_VALUE);
		savedLocale = prefs.getString("locale", null);
	}

	/**
	 * Writes every saved field, markers included, so fields reset by a restore overwrite older
	 * stored values; commit writes synchronously.
	 */
	private static void saveState()
	{
		final SharedPreferences prefs = AppConfigApplication.getInstance().getSharedPreferences("system_settings.tmp",
				Context.MODE_PRIVATE);
		final Editor edit = prefs.edit();
		edit.putInt("brightness_mode", savedBrightnessMode).putInt("brightness_value", savedBrightness)
				.putInt("timeout", savedScreenTimeout).putInt("volume", savedVolume).putInt("data", savedMobileData)
				.putInt("wifi", savedWifi).putInt("bluetooth", savedBluetooth).putInt("location", savedLocation)
				.putString("locale", savedLocale);
		edit.commit();
	}

	/**
	 * Does nothing when neither a change nor a restore is pending, and leaves savedBluetooth
	 * unchanged when there is no adapter. The prior state is recorded once, counting turning-on as
	 * on, before the adapter is switched.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private static void setBluetooth(final int state)
	{
		if ((state != Integer.MIN_VALUE) || (savedBluetooth != Integer.MIN_VALUE))
		{
			final BluetoothAdapter bluetooth;
			// Up to Jelly Bean MR1 the static default adapter is used; later releases get it from
			// BluetoothManager.
			if (AppConfigApplication.sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1)
				bluetooth = BluetoothAdapter.getDefaultAdapter();
			else
			{
				final BluetoothManager bluetoothManager = (BluetoothManager) AppConfigApplication.getInstance()
						.getSystemService(Context.BLUETOOTH_SERVICE);
				bluetooth = bluetoothManager.getAdapter();
			}
			if (bluetooth != null)
			{
				if (state == Integer.MIN_VALUE)
				{
					if (savedBluetooth == 1)
						bluetooth.enable();
					else if (savedBluetooth == 0)
						bluetooth.disable();
					savedBluetooth = Integer.MIN_VALUE;
				}
				else
				{
					if (savedBluetooth == Integer.MIN_VALUE)
					{
						final int bluetoothState = bluetooth.getState();
						savedBluetooth = ((bluetoothState == BluetoothAdapter.STATE_ON) || (bluetoothState == BluetoothAdapter.STATE_TURNING_ON))
								? 1
								: 0;
					}
					if (state == 1)
						bluetooth.enable();
					else if (state == 0)
						bluetooth.disable();
				}
			}
		}
	}

	/**
	 * Reflection errors propagate before savedMobileData is reset, so a failed restore leaves the
	 * saved value for the next attempt.
	 */
	private static void setMobileData(final int state) throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException, NoSuchMethodException, InvocationTargetException
	{
		if (state == Integer.MIN_VALUE)
		{
			if (savedMobileData != Integer.MIN_VALUE)
			{
				setMobileDataRaw(savedMobileData == 1);
				savedMobileData = Integer.MIN_VALUE;
			}
		}
		else
		{
			if (savedMobileData == Integer.MIN_VALUE)
				savedMobileData = isMobileDataEnabled() ? 1 : 0;
			setMobileDataRaw(state == 1);
		}
	}

	/**
	 * From Gingerbread reaches the connectivity service's internal binder through the mService
	 * field and calls setMobileDataEnabled, first with the package name and, if that signature is
	 * absent, with the flag alone. Older releases call enableDataConnectivity or
	 * disableDataConnectivity on the telephony interface.
	 */
	private static void setMobileDataRaw(final boolean enabled) throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException, NoSuchMethodException, InvocationTargetException
	{
		if (AppConfigApplication.sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
		{
			final ConnectivityManager cm = (ConnectivityManager) AppConfigApplication.getInstance().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			final Class<?> cmClass = Class.forName(cm.getClass().getName());
			final Field cmField = cmClass.getDeclaredField("mService");
			cmField.setAccessible(true);
			final Object iConnectivityManager = cmField.get(cm);
			final Class<?> iCMClass = Class.forName(iConnectivityManager.getClass().getName());
			Method method = null;
			try
			{
				method = iCMClass.getDeclaredMethod("setMobileDataEnabled", String.class, Boolean.TYPE);
				method.setAccessible(true);
				method.invoke(iConnectivityManager, AppConfigApplication.getInstance().getPackageName(), enabled);
			}
			catch (final NoSuchMethodException e)
			{
				method = iCMClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				method.setAccessible(true);
				method.invoke(iConnectivityManager, enabled);
			}
		}
		else
		{
			final TelephonyManager tm = (TelephonyManager) AppConfigApplication.getInstance().getSystemService(
					Context.TELEPHONY_SERVICE);
			final Class<?> tmClass = Class.forName(tm.getClass().getName());
			final Method method = tmClass.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			final Object telephony = method.invoke(tm);
			final Class<?> iTelephonyClass = Class.forName(telephony.getClass().getName());
			Method connectivityMethod;
			if (enabled)
				connectivityMethod = iTelephonyClass.getDeclaredMethod("enableDataConnectivity");
			else
				connectivityMethod = iTelephonyClass.getDeclaredMethod("disableDataConnectivity");
			connectivityMethod.setAccessible(true);
			connectivityMethod.invoke(telephony);
		}
	}

	/**
	 * Integer.MIN_VALUE clears the dimming; otherwise an alpha from 0 to 1 maps to at most half
	 * opacity, e.g. 1 gives (int)127.5 = 127. The value is also stored in brightness for
	 * OverlayUpdater.
	 */
	private static void setOverlayAlpha(final float alpha)
	{
		if (alpha == Integer.MIN_VALUE)
		{
			overlayView.getBackground().setAlpha(0);
			overlayView.invalidate();
			brightness = 0f;
		}
		else
		{
			overlayView.getBackground().setAlpha((int) (alpha * 0.5f * 255));
			overlayView.invalidate();
			brightness = alpha;
		}
	}

	/**
	 * A null name restores the saved locale, if any, and a name equal to the current locale is
	 * skipped. With restart set the change is handed to restartWithLocale. Otherwise the name is
	 * split at the first underscore into language and country and applied system-wide through
	 * hidden ActivityManagerNative configuration calls, with the locale marked as user-set.
	 */
	static void setLocale(String localeName, final boolean restart)
	{
		if (localeName == null)
		{
			if (savedLocale == null)
				return;
			localeName = savedLocale;
			savedLocale = null;
		}
		else
		{
			if (currentLocaleName().equals(localeName))
				return;
			// The null check keeps the original locale when a later change, or the delayed call
			// from RestoreTaskRunnable, arrives after a locale was already saved.
			if (savedLocale == null)
				savedLocale = currentLocaleName();
		}
		if (restart)
			restartWithLocale(localeName);
		else
			try
			{
				final int pos = localeName.indexOf("_");
				final Locale locale;
				if (pos == -1)
					locale = new Locale(localeName);
				else
					locale = new Locale(localeName.substring(0, pos), localeName.substring(pos + 1,
							localeName.length()));
				final Class<?> ActivityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
				final Method getDefaultMethod = ActivityManagerNativeClass.getMethod("getDefault");
				getDefaultMethod.setAccessible(true);
				final Object ActivityManagerInstance = getDefaultMethod.invoke(ActivityManagerNativeClass);
				final Method getConfigurationMethod = ActivityManagerNativeClass.getMethod("getConfiguration");
				getConfigurationMethod.setAccessible(true);

				final Configuration configuration = (Configuration) getConfigurationMethod
						.invoke(ActivityManagerInstance);
				final Field userSetLocale = configuration.getClass().getField("userSetLocale");
				userSetLocale.setBoolean(configuration, true);

				configuration.locale = locale;

				final Method updateConfigurationMethod = ActivityManagerNativeClass.getMethod("updateConfiguration",
						android.content.res.Configuration.class);
				updateConfigurationMethod.setAccessible(true);
				updateConfigurationMethod.invoke(ActivityManagerInstance, configuration);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Sets changingLanguage, then reads up to three recent tasks and picks the first whose id is
	 * not -1, falling back to index 0. After 1.5 s the home screen is started and a toast
	 * announces the change; after 3 s RestoreTaskRunnable applies the locale and brings the chosen
	 * task back.
	 */
	@SuppressLint("InlinedApi")
	private static void restartWithLocale(final String localeName)
	{
		changingLanguage = true;
		final Context context = AppConfigApplication.getInstance();
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RecentTaskInfo> ri = am.getRecentTasks(3,
				AppConfigApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB ? ActivityManager.RECENT_WITH_EXCLUDED
						| ActivityManager.RECENT_IGNORE_UNAVAILABLE : ActivityManager.RECENT_WITH_EXCLUDED);

		int last = 0;
		for (int i = 0; i < ri.size(); i++)
			if (ri.get(i).id != -1)
			{
				last = i;
				break;
			}

		final RecentTaskInfo rti = ri.get(last);

		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		handler.postDelayed(new StartActivityTask(context, intent), 1500);
		Toast.makeText(context, context.getResources().getString(StringResources.changing_language), Toast.LENGTH_LONG).show();
		handler.postDelayed(new RestoreTaskRunnable(localeName, am, rti, context), 3000);
	}

	/**
	 * Inverse of readLocationMode. From KitKat the mode is written as is; earlier releases write a
	 * comma-joined provider list, so mode 3 becomes gps,network and mode 0 an empty string.
	 */
	@SuppressLint("InlinedApi")
	private static void writeLocationMode(final int locationMode)
	{
		final ContentResolver resolver = AppConfigApplication.getInstance().getContentResolver();
		if (AppConfigApplication.sdkVersion >= Build.VERSION_CODES.KITKAT)
			Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, locationMode);
		else
		{
			final List<String> list = new ArrayList<String>();
			if ((locationMode & Settings.Secure.LOCATION_MODE_SENSORS_ONLY) != 0)
				list.add("gps");
			if ((locationMode & Settings.Secure.LOCATION_MODE_BATTERY_SAVING) != 0)
				list.add("network");
			final String str = TextUtils.join(",", list);
			Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, str);
		}
	}

	/**
	 * The current mode is read first, so a missing LOCATION_MODE setting throws before anything is
	 * written. On both the change and restore paths, locationChanged is set from the old mode and
	 * the mode about to be written.
	 */
	private static void setLocationMode(final int state) throws SettingNotFoundException
	{
		final int oldLocationMode = readLocationMode();
		if (state == Integer.MIN_VALUE)
		{
			if (savedLocation != Integer.MIN_VALUE)
			{
				locationChanged = isNetworkEnabling(oldLocationMode, savedLocation);
				writeLocationMode(savedLocation);
				savedLocation = Integer.MIN_VALUE;
			}
		}
		else
		{
			if (savedLocation == Integer.MIN_VALUE)
				savedLocation = oldLocationMode;
			locationChanged = isNetworkEnabling(oldLocationMode, state);
			writeLocationMode(state);
		}
	}

	/**
	 * Uses the music stream, with volume as a fraction of the stream maximum; 0.5 of a maximum of
	 * 15 rounds to 8. The prior index is saved once, and Integer.MIN_VALUE restores it without a
	 * sound or vibration.
	 */
	private static void setVolume(final float volume)
	{
		final AudioManager am = (AudioManager) AppConfigApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		if (volume == Integer.MIN_VALUE)
		{
			if (savedVolume != Integer.MIN_VALUE)
			{
				am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				savedVolume = Integer.MIN_VALUE;
			}
		}
		else
		{
			if (savedVolume == Integer.MIN_VALUE)
				savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					Math.round(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume),
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	/**
	 * Records whether Wi-Fi was on before the first change, writes that back on restore, then
	 * resets the marker.
	 */
	private static void setWifi(final int state)
	{
		if (state == Integer.MIN_VALUE)
		{
			if (savedWifi != Integer.MIN_VALUE)
			{
				setWifiRaw(savedWifi == 1);
				savedWifi = Integer.MIN_VALUE;
			}
		}
		else
		{
			if (savedWifi == Integer.MIN_VALUE)
				savedWifi = isWifiEnabled() ? 1 : 0;
			setWifiRaw(state == 1);
		}
	}

	/**
	 * Shared by the change and restore paths of setWifi.
	 */
	private static void setWifiRaw(final boolean enabled)
	{
		final WifiManager wifiManager = (WifiManager) AppConfigApplication.getInstance().getSystemService(
				Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}
}
