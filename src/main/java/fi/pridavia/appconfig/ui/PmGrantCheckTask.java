/*
 * In the background, calls c.a with "sh" and a single "pm" argument. On the main thread, it joins
 * the returned lines with spaces and sets the activity's canGrant when that text contains "pm
 * grant ". A null result leaves canGrant unchanged.
 */
package fi.pridavia.appconfig.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import a.a.a.c;

import java.util.List;

class PmGrantCheckTask extends AsyncTask<Void, Void, List> {
	final AppListActivity activity;

	PmGrantCheckTask(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(Void... args) {
		return runPmCommand(args);
	}

	@Override
	protected void onPostExecute(List output) {
		onPmOutput(output);
	}

	protected List runPmCommand(Void... args) {
		return c.a("sh", new String[] {"pm"}, null, true);
	}

	protected void onPmOutput(List output) {
		if (output == null)
			return;

		String out = TextUtils.join(" ", output);
		activity.canGrant = out.contains("pm grant ");

		// Invalidating the menu makes updateMenuItems run again, so the request permissions item
		// can now appear.
		if (activity.canGrant)
			activity.supportInvalidateOptionsMenu();
	}
}
