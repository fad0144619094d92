package fi.pridavia.appconfig;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import fi.pridavia.appconfig.applist.AppSettingsStore;

/**
 * The host's part: installs apps on Robolectric's device and runs its main looper until the app's
 * background work has come back.
 */
public final class Device {
	/**
	 * Installs a package whose activity .Main answers the launcher.
	 */
	public static void installApp(String packageName, String label) {
		installApp(packageName, label, Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Installs a package whose activity .Main answers MAIN with the given category (HOME for a
	 * launcher), or a package with no activity when category is null.
	 */
	public static void installApp(String packageName, String label, String category) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		if (category == null)
			return;
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Robolectric keeps the app's statics from one test to the next, and with them the settings
	 * database that AppSettingsStore opened first: each test starts with it empty.
	 */
	public static void reset() throws Exception {
		Field database = AppSettingsStore.class.getDeclaredField("DATABASE");
		database.setAccessible(true);
		((SQLiteDatabase) database.get(null)).delete("app_settings", null, null);
	}

	/**
	 * Runs the main looper until done answers true; fails after ten seconds.
	 */
	public static void runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the device did not get there in time");
			Thread.sleep(10);
		}
	}
}
