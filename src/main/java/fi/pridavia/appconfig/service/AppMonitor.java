/*
 * Polls the foreground package every 1500 ms and, when it changes, applies that package's settings
 * on top of the system defaults. It also updates or clears the service's foreground notification.
 * Each run picks one package from the running and recent task lists, holds back a change seen
 * right after settings were applied, and then reposts itself on its own handler. Call reset before
 * calling run directly: it removes the posted callback, so only one loop runs.
 */
package fi.pridavia.appconfig.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;
import fi.pridavia.appconfig.applist.ConfigMode;

public class AppMonitor implements Runnable
{
    private final BackgroundService service;
    private final ActivityManager activityManager;
    private final Handler handler = new Handler();
    /**
     * Package whose settings were last applied; null after reset, so the next run always applies.
     */
    private String lastPackage;
    /**
     * Set when the last apply returned 2; while it is set, a run with no deferred package
     * reapplies even if the package is unchanged.
     */
    private boolean restricted;
    /**
     * Runs left after a nonzero apply during which a newly seen package waits in pendingPackage
     * instead of being applied.
     */
    private int graceCount;
    private String pendingPackage;
    private int mode;

    public AppMonitor(BackgroundService service, int mode)
    {
        this.service = service;
        activityManager = (ActivityManager)AppConfigApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        this.mode = mode;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void run()
    {
        String lookup = null;
        ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
        ActivityManager.RecentTaskInfo recentInfo = activityManager.getRecentTasks(1, AppConfigApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB ? ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE : ActivityManager.RECENT_WITH_EXCLUDED).get(0);

        // When the two lists disagree, an id of -1 on one side makes the other side win; otherwise
        // the top activity wins only if its package has a non-NORMAL config mode.
        if (info.id != recentInfo.id)
        {
            if (recentInfo.id == -1)
            {
                lookup = info.topActivity.getPackageName();
            }
            else if (info.id == -1)
            {
                lookup = recentInfo.baseIntent.getComponent().getPackageName();
            }
            else
            {
                try
                {
                    if (AppEntry.getConfigMode(info.topActivity.getPackageName()) != ConfigMode.NORMAL)
                    {
                        lookup = info.topActivity.getPackageName();
                    }
                    else
                    {
                        lookup = recentInfo.baseIntent.getComponent().getPackageName();
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // A running top package that is not found has no config mode: the recent one wins.
                    e.printStackTrace();
                    lookup = recentInfo.baseIntent.getComponent().getPackageName();
                }
            }
        }
        else
        {
            lookup = info.topActivity.getPackageName();
        }

        // Traced: an apply returning nonzero sets graceCount to 4. If the next run sees package B,
        // B becomes pending and is skipped. The count then falls 3, 2, 1, 0 while B stays on top,
        // and the fifth run clears pending and applies B. Seeing the applied package again, or a
        // third package, zeroes the count, and the usual change test decides.
        if (graceCount > 0)
        {
            graceCount--;
        }
        else
        {
            pendingPackage = null;
        }

        if (graceCount == 0 || pendingPackage != null || lookup.equals(lastPackage))
        {
            if (!lookup.equals(pendingPackage))
            {
                pendingPackage = null;
                graceCount = 0;
            }
        }
        else
        {
            pendingPackage = lookup;
        }


        if (!lookup.equals(lastPackage) || restricted == true)
        {
            if (!lookup.equals(pendingPackage))
            {
                //Application changed or our restricted application has been overridden

                lastPackage = lookup;

                AppSettings appSettings = AppSettingsStore.loadSettings("system defaults");
                AppSettings appSpecificSettings = AppSettingsStore.loadSettings(lookup);

                // The defaults object is given the package's own settings through copyFrom; that
                // merged object is applied and also drives the notification.
                appSettings.copyFrom(appSpecificSettings);
                int settingCount = SystemSettingsController.applySettings(appSettings);
                
                // The count from applySettings decides the follow-up: 2 marks the package
                // restricted, and any nonzero count opens the four-run grace window.
                restricted = settingCount == 2;
                graceCount = settingCount != 0 ? 4 : 0;

                // Mode 2 always shows the notification, mode 1 only when the merged settings
                // override something; any other value drops the foreground notification.
                if (mode == 2 || (mode == 1 && appSettings.hasAnyOverride()))
                {
                    try
                    {
                        NotificationHelper.updateNotification(service, lookup, appSettings);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    service.clearForeground();
                }
            }
        }

        // Reposts on every run, whether or not anything changed; only reset removes it.
        handler.postDelayed(this, 1500);
        service.rescheduleAlarm();
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void reset()
    {
        handler.removeCallbacks(this);
        lastPackage = null;
        graceCount = 0;
        restricted = false;
        pendingPackage = null;
    }
}
