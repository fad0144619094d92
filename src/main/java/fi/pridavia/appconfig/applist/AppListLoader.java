package fi.pridavia.appconfig.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the list of applications when the activity is launched.
 * 
 */
public class AppListLoader extends android.support.v4.content.AsyncTaskLoader
{
	/**
	 * Current load state
	 */
	LoaderState state;
	
	/**
	 * List of loaded applications
	 */
	List entries;

	private PackageChangeReceiver receiver;
	
	public AppListLoader(Context context)
	{
		super(context);
	}

	/**
	 * Cancels the loading job if it is currently running when new load is requested
	 */
	@Override
	public boolean cancelLoad()
	{
		// loadEntries checks this flag once per package and stops early.
		if(this.state == LoaderState.RUNNING)
		{
			//Mark that the currently running job should be canceled
			this.state = LoaderState.CANCELED;
		}
		
		return super.cancelLoad();
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onCanceled(Object data)
	{
		this.deliverList((List)data);
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void deliverResult(Object data)
	{
		this.setEntries((List)data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object loadInBackground()
	{
		return this.loadEntries();
	}
	
	public void setEntries(List newEntries)
	{
		if(!this.isReset())
		{
			this.entries = newEntries;

			if(this.isStarted())
			{
				//Loader has been started, deliver the new entries to the outputs
				super.deliverResult(newEntries);
			}
		}
	}
	
	
	/**
	 * Loads the list of applications that have a configuration mode.
	 * @return List of application entries
	 */
	public List loadEntries()
	{
		// state is written here on the loading thread and read by cancelLoad() and PackageChangeReceiver.
		this.state = LoaderState.RUNNING;
		
		//Fetch a list of all installed applications
		PackageManager packageManager = this.getContext().getPackageManager();
		List entries = new ArrayList();
		
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		
		ApplicationInfo defaultSettings = new ApplicationInfo();
		// Inserted at index 0 so the defaults row is built first. The name matches the checks
		// in AppEntry.
		defaultSettings.packageName = "system defaults";
		
		packages.add(0, defaultSettings);
		
		for(ApplicationInfo info : packages)
		{
			// A cancelled load returns a partial list, unsorted.
			if(this.state == LoaderState.CANCELED)
			{
				//The load job was canceled, return what has been loaded so far
				this.state = null;
				return entries;
			}
			
			// Packages with no config mode are left out.
			try
			{
				if(AppEntry.getConfigMode(info.packageName) != null)
				{
					AppEntry entry = new AppEntry(info.packageName, AppSettingsStore.loadSettings(info.packageName).hasAnyOverride());
					
					entries.add(entry);
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// A package removed during the load is left out; the loop goes on.
				e.printStackTrace();
			}
		}				

		Collections.sort(entries, SortOrder.comparator(
				SortOrder.TYPE_SORT,
				SortOrder.LABEL_SORT));
		
		// null means no load is running.
		this.state = null;
		
		return entries;
	}

	/**
	 * Publishes the new application list to the loader users.
	 * @param data Newly loaded list of application entries
	 */
	public void deliverList(List data)
	{
		super.onCanceled(data);
	}
	

	@Override
	protected void onReset()
	{
		this.onStopLoading();
		
		this.entries = null;

		// The receiver is created in onStartLoading() and unregistered here, so package broadcasts stop while
		// the loader is in this state.
		if(receiver != null)
		{
			this.receiver.unregister();
			receiver = null;
		}
	}

	@Override
	protected void onStartLoading()
	{
		if(this.entries != null)
		{
			this.setEntries(this.entries);
		}
		
		// Created only once, so no duplicate receiver is registered across repeated onStartLoading() calls.
		if(receiver == null)
		{
			//Listen to application packages added, removed or changed
			receiver = new PackageChangeReceiver(this);
		}
		
		if(this.takeContentChanged() || this.entries == null)
		{
			//Something has changed or we do not currently have a entry list, initiate loading
			this.forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		this.cancelLoad();
	}
	
}
