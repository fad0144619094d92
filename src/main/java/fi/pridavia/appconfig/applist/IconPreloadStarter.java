/*
 * Runnable that starts an IconPreloadTask over the adapter's visibleEntries as they stand when it
 * runs.
 */
package fi.pridavia.appconfig.applist;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import fi.pridavia.appconfig.AppConfigApplication;

class IconPreloadStarter implements Runnable
{
	final AppListAdapter adapter;
	
	IconPreloadStarter(AppListAdapter newAdapter)
	{
		adapter = newAdapter;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run()
	{
		// From Honeycomb on, the thread pool executor is chosen explicitly so preloading runs
		// alongside other tasks.
		if(AppConfigApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			new IconPreloadTask(this.adapter, this.adapter.visibleEntries).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new IconPreloadTask(this.adapter, this.adapter.visibleEntries).execute();
		}
	}
}
