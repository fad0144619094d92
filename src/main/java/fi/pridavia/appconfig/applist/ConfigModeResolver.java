package fi.pridavia.appconfig.applist;

/**
 * Interface for classes that decides what configuration mode to use for
 * a specific application.
 * 
 */
public interface ConfigModeResolver 
{

	/**
	 * Resolves the configuration mode for the app with the given package name
	 * @param packageName Package name of the app to check
	 * @return The configuration mode to use
	 */
	public ConfigMode resolve(final String packageName);
	
}
