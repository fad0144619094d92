/*
 * Shows a SettingsFragment for the package named in the PACKAGE_NAME extra, with the action bar
 * titled by that app's label and icon. getIntent builds the matching launch intent. Settings mode
 * changes go out as a local broadcast, "app settings changed", carrying the package and enabled
 * extras. A close slides out to the right, mirroring the slide in from the list.
 */
package fi.pridavia.appconfig.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import fi.pridavia.appconfig.ActivityLayoutResources;
import fi.pridavia.appconfig.AnimResources;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.applist.AppEntry;

public class AppSettingsActivity extends ActionBarActivity implements AppSettingsModeListener {
	public static final String PACKAGE_NAME = "package name";

	public static Intent getIntent(Context context, String packageName) {
		Intent intent = new Intent(context, AppSettingsActivity.class);
		intent.putExtra(PACKAGE_NAME, packageName);

		return intent;
	}

	@Override
	public void onAppSettingsModeChanged(String packageName, boolean enabled) {
		Intent intent = new Intent("app settings changed");

		intent.putExtra(PACKAGE_NAME, packageName);
		intent.putExtra("enabled", enabled);

		android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityLayoutResources.settings_activity);

		String packageName = getIntent().getStringExtra(PACKAGE_NAME);
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		try {
			actionBar.setTitle(AppEntry.loadLabel(packageName));
			actionBar.setIcon(AppEntry.loadIcon(packageName));
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		// After recreation the restored fragment is kept with its state.
		if (savedInstanceState == null) {
			SettingsFragment fragment = SettingsFragment.newInstance(packageName);

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(IdResources.settings_container, fragment).commit();
		}
	}

	@Override
	protected void onPause() {
		int flags = getIntent().getFlags();

		// The slide-out animation is used only when the activity is finishing and was not started
		// with FLAG_ACTIVITY_NEW_TASK; otherwise the default transition applies.
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 && isFinishing())
			overridePendingTransition(AnimResources.slide_in_right, AnimResources.slide_out_right);

		super.onPause();
	}
}
