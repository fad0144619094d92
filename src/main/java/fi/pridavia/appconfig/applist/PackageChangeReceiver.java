package fi.pridavia.appconfig.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * Listens to package change intents and controls the loading operation of the list view.
 * Receiver observes package, external storage, locale and app settings changes and
 * reloads the application list or updates the enable status of a known entry.
 * 
 */
class PackageChangeReceiver extends BroadcastReceiver 
{
	/**
	 * Application list loader to control 
	 */
	final AppListLoader loader;
	
	public PackageChangeReceiver(AppListLoader newLoader)
	{
		super();

		this.loader = newLoader;
		
		// Package broadcasts carry a "package:" data URI, so without the data scheme this filter
		// would match none of them.
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		this.loader.getContext().registerReceiver(this, packageFilter);

		// External-application broadcasts carry no package URI, so they need their own filter
		// without a scheme.
		IntentFilter sdCardFilter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		sdCardFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		this.loader.getContext().registerReceiver(this, sdCardFilter);
		
		// Labels depend on the locale, so a locale change triggers a reload.
		IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		this.loader.getContext().registerReceiver(this, localeFilter);
		
		// Registered through a separate registration from the system filters. unregister removes
		// it from both.
		IntentFilter appSettingsFilter = new IntentFilter("app settings changed");
		android.support.v4.content.LocalBroadcastManager.getInstance(this.loader.getContext()).registerReceiver(this, appSettingsFilter);		
	}
	
	@Override
	public void onReceive(Context context, Intent packageIntent)
	{
		if(packageIntent.getAction().equals("app settings changed"))
		{
			// While a load is running, the list is not patched in place; onContentChanged() is called instead.
			if(this.loader.state == LoaderState.RUNNING)
			{
				//An active job is running, signal a content change
				this.loader.onContentChanged();
			}
			else
			{
				if(this.loader.entries != null)
				{
					// The entry's enabled flag is updated in place, so no reload is needed for an
					// enable toggle.
					for(AppEntry entry : (List<AppEntry>)this.loader.entries)
					{
						//Simply update the enable status of the currently known package
						if(entry.packageName.equals(packageIntent.getStringExtra("package name")))
						{
							// A missing extra counts as disabled.
							entry.enabled = packageIntent.getBooleanExtra("enabled", false);
							break;
						}
					}
				}
				else
				{
					//No previous list available, need to initiate a full reload of the package list
					this.loader.onContentChanged();
				}
			}
		}
		else
		{
			// Package, storage and locale changes all go through onContentChanged().
			this.loader.onContentChanged();
		}
	}
	
	
	public void unregister()
	{
		this.loader.getContext().unregisterReceiver(this);
		android.support.v4.content.LocalBroadcastManager.getInstance(this.loader.getContext()).unregisterReceiver(this);
	}
	
}
