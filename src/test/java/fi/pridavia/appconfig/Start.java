/*
 * Boots the app through its manifest on a device holding three sample apps and waits for the list
 * to load. It then prints the action bar title in brackets and one line per row. StartTest reuses
 * installSampleApps and launch.
 */
package fi.pridavia.appconfig;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): Robolectric boots the app as Android would, the Application from the
 * manifest and then the activity that its launcher filter names, on a device with a few apps
 * installed, and this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// The apps go in before launch so that the list built at startup finds them.
		installSampleApps();
		Activity activity = launch();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list gets its adapter asynchronously, so rows are read only once it is set.
		Device.runUntil(() -> list.getAdapter() != null);
		System.out.println("[" + ((ActionBarActivity) activity).getSupportActionBar().getTitle() + "]");
		// Each row's view is cast to TextView, so a row layout of any other kind makes this throw.
		for (int row = 0; row < list.getCount(); row++)
			System.out.println(((TextView) list.getAdapter().getView(row, null, list)).getText());
	}

	/**
	 * The device's apps: three that the launcher can start.
	 */
	public static void installSampleApps() {
		Device.installApp("com.example.maps", "Maps");
		Device.installApp("com.example.camera", "Camera");
		// The lower-case label lets the output show that sorting ignores case: browser still comes
		// first.
		Device.installApp("com.example.browser", "browser");
	}

	/**
	 * Starts the activity that answers the launcher in this package.
	 */
	public static Activity launch() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Resolves the manifest's launcher activity, so whichever edition is built starts its own
		// main activity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent).setup().get();
	}
}
