/*
 * Keeps the app's resources in the language stored in AppPreferences, applying it in onCreate and
 * again after each configuration change. setLanguage turns "system" into the device language and
 * updates resources only when the language differs, returning whether it did.
 */
package fi.pridavia.appconfig;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class AppConfigApplication extends Application
{
	private static AppConfigApplication instance;
	private static Locale locale;
	public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	
    @SuppressLint("NewApi")
	public static boolean setLanguage(String language)
    {
    	if(language.equals("system"))
    		language = Resources.getSystem().getConfiguration().locale.getLanguage();
    	boolean change = false;
    	// Only the language part is compared, ignoring case: with resources in "en",
    	// setLanguage("EN") returns false and changes nothing.
    	if(!language.equalsIgnoreCase(instance.getResources().getConfiguration().locale.getLanguage()))
    	{
	        locale = new Locale(language);
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        if(sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
	        	config.locale = locale;
	        else
	        	config.setLocale(locale);
	        instance.getResources().updateConfiguration(config, instance.getResources().getDisplayMetrics());
	        change = true;
    	}
        return change;
    }

    public static AppConfigApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
		setLanguage(AppPreferences.getLanguage());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before setLanguage, which reads instance, and before AppPreferences loads, since its
        // static fields call getInstance.
        instance = this;
		setLanguage(AppPreferences.getLanguage());
    }
}
