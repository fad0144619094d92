/*
 * Off the main thread, passes d.a two "pm grant" commands for this app's own package, one each for
 * CHANGE_CONFIGURATION and WRITE_SECURE_SETTINGS, and returns the list d.a gives back.
 */
package fi.pridavia.appconfig.ui;

import android.os.AsyncTask;

import a.a.a.d;

import java.util.List;

class GrantPermissionsTask extends AsyncTask<Void, Void, List> {
	final AppListActivity activity;

	GrantPermissionsTask(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(Void... args) {
		return grantPermissions(args);
	}

	protected List grantPermissions(Void... args) {
		return d.a(new String[] {
				"pm grant " + activity.getPackageName() + " android.permission.CHANGE_CONFIGURATION",
				"pm grant " + activity.getPackageName() + " android.permission.WRITE_SECURE_SETTINGS"
		});

	}
}
