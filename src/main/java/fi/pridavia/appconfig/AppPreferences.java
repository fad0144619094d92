/*
 * Static access to the preferences file named after the package. Loading the class writes the XML
 * defaults without overwriting stored values, so AppConfigApplication's instance must exist first.
 */
package fi.pridavia.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences
{
	private static final String preferencesName = AppConfigApplication.getInstance().getPackageName() + "_preferences";
	
	static
	{
		initDefaults();
	}
	
	public static String getLanguage()
	{
		return getPreferences().getString("language_key", "system");
	}
	
	public static int getNotificationSetting()
	{
		// A stored value that is not an integer string throws NumberFormatException; when the key
		// is absent, "2" parses to 2.
		return Integer.parseInt(getPreferences().getString("notification_key", "2"));
	}
	
	@SuppressLint("InlinedApi")
	public static SharedPreferences getPreferences()
	{
		// MODE_MULTI_PROCESS, from Honeycomb on, makes the file reload changes written by other
		// processes.
		int mode = Context.MODE_PRIVATE;
		if(AppConfigApplication.sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
			mode |= Context.MODE_MULTI_PROCESS;
		return AppConfigApplication.getInstance().getSharedPreferences(preferencesName, mode);
	}

	@SuppressLint("InlinedApi")
	private static void initDefaults()
	{
		int mode = Context.MODE_PRIVATE;
		if(AppConfigApplication.sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
			mode |= Context.MODE_MULTI_PROCESS;
		PreferenceManager.setDefaultValues(AppConfigApplication.getInstance(), preferencesName, mode, XmlResources.preferences, false);
	}
}
