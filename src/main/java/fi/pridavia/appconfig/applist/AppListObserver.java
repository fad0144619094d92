package fi.pridavia.appconfig.applist;

/**
 * Interface for classes that wish to get updates about app list completion
 * 
 */
public interface AppListObserver
{
	/**
	 * Called when the filtered app list has been updated
	 */
	public void onListUpdated();
	
}
