/*
 * Shapes Robolectric's simulated device for the tests: fake packages with a launcher or home
 * filter, the task and service lists the activity manager reports, a withdrawn manifest
 * permission, and static app state cleared between tests. runUntil steps the main looper's clock
 * forward in small rounds until a condition holds, so tests can wait for work that is posted back
 * to the main thread.
 */
package fi.pridavia.appconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import fi.pridavia.appconfig.applist.AppSettingsStore;
import fi.pridavia.appconfig.service.BackgroundService;
import fi.pridavia.appconfig.service.SystemSettingsController;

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
		// The package goes in first and on its own, so a null category still leaves an installed
		// app with a label; nonLocalizedLabel means the label needs no string resource.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		if (category == null)
			return;
		// The activity is always named packageName plus ".Main"; front builds the same name, so
		// the two must stay in step.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Robolectric keeps the app's statics from one test to the next, and with them the settings
	 * database that AppSettingsStore opened first: each test starts with it empty and with no language
	 * change under way.
	 */
	public static void reset() throws Exception {
		// Reads private static fields by name, so renaming DATABASE or changingLanguage breaks
		// every caller of reset; DATABASE must already hold an open database, or the cast yields
		// null and delete throws.
		Field database = AppSettingsStore.class.getDeclaredField("DATABASE");
		database.setAccessible(true);
		((SQLiteDatabase) database.get(null)).delete("app_settings", null, null);
		Field changingLanguage = SystemSettingsController.class.getDeclaredField("changingLanguage");
		changingLanguage.setAccessible(true);
		changingLanguage.set(null, false);
	}

	/**
	 * Counts up on every front call, so each call hands out a task id not used before.
	 */
	private static int lastTask;

	/**
	 * Brings the given package's task to the front, as both the running and the recent task list.
	 */
	public static void front(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.id = ++lastTask;
		task.topActivity = main;
		ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
		recent.id = task.id;
		recent.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(main);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Both lists are replaced outright, so after a call exactly one task is running and
		// recent, whatever was in front before.
		shadowOf(am).setTasks(List.of(task));
		shadowOf(am).setRecentTasks(List.of(recent));
	}

	/**
	 * Lists BackgroundService of the given package as started and running, as the system does
	 * once it has started it; null lists none.
	 */
	public static void serviceRunning(String packageName) {
		// The whole service list is replaced on each call; with null it ends up empty, as if no
		// service runs.
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (packageName != null) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(packageName, BackgroundService.class.getName());
			info.started = true;
			info.pid = 4321;
			services.add(info);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	/**
	 * Takes a permission that the manifest asks for away from this app.
	 */
	public static void deny(String permission) {
		Application app = RuntimeEnvironment.getApplication();
		// Changes the package manager's own record of this app, so later permission lookups see
		// the edit.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		int index = Arrays.asList(info.requestedPermissions).indexOf(permission);
		// The entry is renamed rather than removed, keeping the array's length; a permission the
		// manifest doesn't request gives index -1, and the write throws
		// ArrayIndexOutOfBoundsException.
		info.requestedPermissions[index] = "denied." + permission;
	}

	/**
	 * Runs the main looper, its clock going on 10 ms a round, until done answers true; fails after
	 * ten seconds of real time.
	 */
	public static void runUntil(Callable<Boolean> done) throws Exception {
		// The ten-second limit is wall-clock time, separate from the looper's simulated clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling comes before the check, so even a condition that is already true costs one 10
			// ms round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the device did not get there in time");
			// The real pause gives other threads time to post their results to the main looper.
			Thread.sleep(10);
		}
	}
}
