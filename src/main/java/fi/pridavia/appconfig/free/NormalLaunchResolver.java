/*
 * Chooses a config mode for a package. It returns NORMAL only for another app that has a launch
 * intent and no home-screen activity; in every other case it returns null.
 */
package fi.pridavia.appconfig.free;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import fi.pridavia.appconfig.applist.ConfigMode;
import fi.pridavia.appconfig.applist.ConfigModeResolver;

public class NormalLaunchResolver implements ConfigModeResolver {

	@Override
	public ConfigMode resolve(String packageName) {
		ConfigMode launchType = null;
		
		// This app's own package always resolves to null.
		if (!packageName.equals(MyApp.getInstance().getPackageName())) {
			PackageManager pm = MyApp.getInstance().getPackageManager();
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setPackage(packageName);
			
			ResolveInfo resInfo = pm.resolveActivity(intent, 0);
			
			// Home-screen apps and packages without a launch intent fall through to null.
			if (resInfo == null && pm.getLaunchIntentForPackage(packageName) != null) {
				launchType = ConfigMode.NORMAL;
			}
		}
		
		return launchType;
	}
}
