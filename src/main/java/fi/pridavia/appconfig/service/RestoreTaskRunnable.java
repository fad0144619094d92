/*
 * Second half of the locale-restart sequence, posted by SystemSettingsController.restartWithLocale
 * to run after the home screen was started. It applies the locale without another restart and
 * brings the recorded recent task back. Last, it clears changingLanguage so applySettings stops
 * returning 2.
 */
package fi.pridavia.appconfig.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fi.pridavia.appconfig.AppConfigApplication;

class RestoreTaskRunnable implements Runnable
{
	private final String		localeName;
	private final ActivityManager		am;
	private final RecentTaskInfo		rti;
	private final Context		context;

	RestoreTaskRunnable(final String localeName, final ActivityManager am, final RecentTaskInfo rti, final Context context)
	{
		this.localeName = localeName;
		this.am = am;
		this.rti = rti;
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run()
	{
		SystemSettingsController.setLocale(localeName, false);
		// From Honeycomb the task is moved to the front by id; older releases relaunch its base
		// intent as a new task.
		if (AppConfigApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
			am.moveTaskToFront(rti.id, 0);
		else
		{
			final Intent intent = new Intent(rti.baseIntent);
			if (intent != null)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				try
				{
					context.startActivity(intent);
				}
				catch (final ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		SystemSettingsController.changingLanguage = false;
	}
}
