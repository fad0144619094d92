package fi.pridavia.appconfig.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.StringResources;

/**
 * Represents an application in the app list
 */
public class AppEntry 
{
	/**
	 * Type of the configuration settings for the application
	 */
	public final ConfigMode type;
	
	/**
	 * Label of the application shown to the user 
	 */
	public final String label;
	
	/**
	 * Package name of the application
	 */
	public final String packageName;
	
	/**
	 * Whether the settings of the app are enabled.  
	 */
	public boolean enabled;
	
	/**
	 * Config mode resolver to use 
	 */
	private static ConfigModeResolver resolver;
	
	/**
	 * Loads the icon for the application with the given package name
	 * 
	 * @param packageName Package name of the application to load the icon
	 * @return An icon for the application with the given name
	 */
	public static Drawable loadIcon(final String packageName) throws PackageManager.NameNotFoundException
	{
		Drawable iconImage;
		
		Context context = AppConfigApplication.getInstance();
		
		// "system defaults" is a pseudo package name for the defaults row, not an installed
		// package, so it is handled before any PackageManager lookup.
		if(packageName.equals("system defaults"))
		{
			//System default settings, use the default app icon.
			iconImage = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
		else
		{
			PackageManager packageManager = context.getPackageManager();
			
			//Make an intent which we can use to find the component details of a launcher activity
			Intent launcherIntentFilter = new Intent(Intent.ACTION_MAIN);
			// Only an activity in this package that answers MAIN with the HOME category matches.
			// Any other app falls through to its application info.
			launcherIntentFilter.addCategory(Intent.CATEGORY_HOME);
			launcherIntentFilter.setPackage(packageName);
			
			//Try to resolve this application as a launcher
			ResolveInfo launcherEntry = packageManager.resolveActivity(launcherIntentFilter, 0);
			
			if(launcherEntry != null)
			{
				//Use the launceh app entry icon for the app
				iconImage = launcherEntry.loadIcon(packageManager);
			}
			else
			{
				//No launcher intent, use generic app entry icon
				ApplicationInfo appInfo;
				
				// Throws NameNotFoundException if the package is not installed. getIcon catches
				// it.
				appInfo = packageManager.getApplicationInfo(packageName, 0);
				
				iconImage = appInfo.loadIcon(packageManager); 
			}
		}
		
		// setCompoundDrawables in the list rows draws with preset bounds, so the icon needs them
		// set to app_icon_size here.
		int iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		iconImage.setBounds(0, 0, iconSize, iconSize);
		
		return iconImage;
	}

	/**
	 * Loads the label for the application with the given package name
	 * 
	 * @param packageName Package name of the application to load the label
	 * @return A label for the application with the given name
	 */
	public static String loadLabel(final String packageName) throws PackageManager.NameNotFoundException
	{
		String appLabel;
		
		Context context = AppConfigApplication.getInstance();
		
		// The same three branches as loadIcon and the constructor. They must stay in step so that
		// label, icon and type agree.
		if(packageName.equals("system defaults"))
		{
			//System default settings, use the system defaults label.
			appLabel = context.getResources().getString(StringResources.system_defaults);
		}
		else
		{
			PackageManager packageManager = context.getPackageManager();
			
			//Make an intent which we can use to find the component details of a launcher activity
			Intent launcherIntentFilter = new Intent(Intent.ACTION_MAIN);
			launcherIntentFilter.addCategory(Intent.CATEGORY_HOME);
			launcherIntentFilter.setPackage(packageName);
			
			//Try to resolve this application as a launcher
			ResolveInfo launcherEntry = packageManager.resolveActivity(launcherIntentFilter, 0);
			
			if(launcherEntry != null)
			{
				//Get the app name from the launcher activity
				appLabel = launcherEntry.loadLabel(packageManager).toString();
			}
			else
			{
				//No launcher intent, use generic app name from application info
				ApplicationInfo appInfo;
				
				appInfo = packageManager.getApplicationInfo(packageName, 0);
				
				appLabel = appInfo.loadLabel(packageManager).toString(); 
			}
		}
		
		return appLabel;
	}
	
	
	public static ConfigMode getConfigMode(final String packageName) throws PackageManager.NameNotFoundException
	{
		// setResolver must have been called first, since the field starts unset. A null result
		// keeps the package out of the list (see AppListLoader).
		return resolver.resolve(packageName);
	}
	
	public static void setResolver(ConfigModeResolver newResolver)
	{
		// Static, so one resolver serves every entry in the process.
		resolver = newResolver;
	}
	
	/**
	 * Creates a new app entry with the given package name
	 * @param newPackageName Package name of the application to represent
	 */
	public AppEntry(final String newPackageName, boolean preferenceEnabled) throws PackageManager.NameNotFoundException
	{
		// type is LAUNCHER exactly when a HOME activity resolves in the package, and
		// getLaunchIntent depends on that. A non-launcher package that is not installed throws
		// NameNotFoundException.
		Resources resources = AppConfigApplication.getInstance().getResources();
		
		packageName = newPackageName;
		
		enabled = preferenceEnabled;
		
		if(newPackageName.equals("system defaults"))
		{
			//This is the system default settings preference item
			type = ConfigMode.DEFAULTS;
			label = resources.getString(StringResources.system_defaults);
		}
		else
		{
			PackageManager packageManager = AppConfigApplication.getInstance().getPackageManager();
			
			//Make an intent which we can use to find the component details of a launcher activity
			Intent launcherIntentFilter = new Intent(Intent.ACTION_MAIN);
			launcherIntentFilter.addCategory(Intent.CATEGORY_HOME);
			launcherIntentFilter.setPackage(newPackageName);
			
			//Try to resolve this application as a launcher
			ResolveInfo launcherEntry = packageManager.resolveActivity(launcherIntentFilter, 0);
			
			if(launcherEntry != null)
			{
				//This application can be started from the launcher
				type = ConfigMode.LAUNCHER;
				
				//Get the app name from the launcher activity
				label = launcherEntry.loadLabel(packageManager).toString();
			}
			else
			{
				//Not a launcher, use the generic app name from application info
				type = ConfigMode.NORMAL;
				
				ApplicationInfo appInfo;
				
				appInfo = packageManager.getApplicationInfo(newPackageName, 0);
				
				label = appInfo.loadLabel(packageManager).toString(); 
			}
		}	
	}
	
	/**
	 * Loads the application icon for display. If the application is not found, a default icon
	 * is returned instead.
	 * 
	 * @return The application icon 
	 */
	public Drawable getIcon()
	{
		Drawable iconImage;
		
		try
		{
			iconImage = loadIcon(packageName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// A package removed after the list was built falls back to the stock icon instead of
			// failing the row.
			e.printStackTrace();
			
			//Application was not found, use default icon
			iconImage = AppConfigApplication.getInstance().getResources().getDrawable(android.R.drawable.sym_def_app_icon);					
		}
		
		return iconImage;
	}
	
	/**
	 * Returns the intent of the launcher for this application.
	 * 
	 * @return The launcher intent of the application
	 */
	public Intent getLaunchIntent()
	{
		Intent launchIntent;
		
		// Null is returned for DEFAULTS. It is also returned when the HOME activity no longer
		// resolves, or when getLaunchIntentForPackage finds no launchable activity, so callers
		// must handle null.
		if(this.type == ConfigMode.DEFAULTS)
		{
			//Default settings do not have a launcher intent
			launchIntent = null;
		}
		else if(this.type == ConfigMode.LAUNCHER)
		{
			//Application with a launcher intent, construct intent from resolving the launcher activity
			launchIntent = this.buildLaunchIntent();
		}
		else
		{
			//Normal applications can be found with standard convenience methods 
			PackageManager packageManager = AppConfigApplication.getInstance().getPackageManager();
			
			launchIntent = packageManager.getLaunchIntentForPackage(this.packageName);
		}
		
		return launchIntent;
	}
	
	/**
	 * Returns the textual presentation of the app entry 
	 */
	@Override
	public String toString()
	{
		// For example "com.example.app: Example (NORMAL)".
		return packageName + ": " + label + " (" + type + ")"; 
	}
	
	/**
	 * Builds an intent for starting the launcher activity of this application
	 * 
	 * @return The launcher intent, or null if no launcher activity was found
	 */
	private Intent buildLaunchIntent()
	{
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		
		// Same MAIN+HOME query as the constructor, so it resolves the activity that made this
		// entry LAUNCHER.
		launchIntent.addCategory(Intent.CATEGORY_HOME);
		launchIntent.setPackage(this.packageName);
		
		PackageManager packageManager = AppConfigApplication.getInstance().getPackageManager();
		ResolveInfo launcherEntry = packageManager.resolveActivity(launchIntent, 0);
		
		if(launcherEntry != null)
		{
			//Construct intent that will launch the launcher application
			launchIntent.setClassName(launcherEntry.activityInfo.packageName, launcherEntry.activityInfo.name);
		}
		else
		{
			// The package lost its HOME activity after this entry was created.
			launchIntent = null;
		}
		
		return launchIntent;
	}
}
