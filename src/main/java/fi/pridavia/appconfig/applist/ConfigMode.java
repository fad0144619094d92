package fi.pridavia.appconfig.applist;

/**
 * Kind of an entry in the app list.
 *
 */
public enum ConfigMode
{
	/**
	 * System default settings entry
	 */
	DEFAULTS, 
	
	/**
	 * Application that has a home launcher activity
	 */
	LAUNCHER,
	
	/**
	 * Any other application
	 */
	NORMAL
}
