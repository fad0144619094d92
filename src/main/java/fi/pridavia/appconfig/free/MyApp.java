/*
 * Installs NormalLaunchResolver before the base application's onCreate runs.
 */
package fi.pridavia.appconfig.free;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.applist.AppEntry;

public class MyApp extends AppConfigApplication {

	@Override
	public void onCreate() {
		AppEntry.setResolver(new NormalLaunchResolver());
		
		super.onCreate();
	}

}
