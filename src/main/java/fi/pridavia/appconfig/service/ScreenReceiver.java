/*
 * Reacts to screen and shutdown broadcasts for the service. On screen off it stops monitoring and
 * applies only the system-default brightness, timeout and orientation, and it shows a screen-off
 * notification. On screen on it restores the earlier notification, reapplies the default
 * orientation and starts the keyguard check that resumes monitoring once the device is unlocked.
 * Shutdown stops the service, so onDestroy restores settings.
 */
package fi.pridavia.appconfig.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;

class ScreenReceiver extends BroadcastReceiver
{
    final BackgroundService service;

    ScreenReceiver(BackgroundService backgroundService)
    {
        this.service = backgroundService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SHUTDOWN) || action.equals("android.intent.action.QUICKBOOT_POWEROFF"))
        {
            service.stopSelf();
        }
        else if (action.equals(Intent.ACTION_SCREEN_OFF))
        {
            service.screenOn = false;
            // Stops a pending unlock poll and the monitor loop, so nothing reapplies app settings
            // while the screen is off.
            service.handler.removeCallbacks(service.unlockCheck);
            service.appMonitor.reset();

            AppSettings appSettings = AppSettingsStore.loadSettings("system defaults");

            if (appSettings.isBrightnessEnabled())
            {
                SystemSettingsController.setBrightness(appSettings.isBrightnessAutoEnabled(), appSettings.getCurrentBrightness());
            }
            else
            {
                // Integer.MIN_VALUE is what the controller receives for a setting the defaults
                // leave off.
                SystemSettingsController.setBrightness(false, Integer.MIN_VALUE);
            }

            // Timeout is MIN_VALUE when disabled, MAX_VALUE for never, and the stored value
            // otherwise.
            int tmpTimeout = Integer.MIN_VALUE;

            if (appSettings.isTimeoutEnabled())
            {
                if (appSettings.isTimeoutNever())
                {
                    tmpTimeout = Integer.MAX_VALUE;
                }
                else
                {
                    tmpTimeout = appSettings.getTimeout();
                }
            }

            SystemSettingsController.setScreenTimeout(tmpTimeout);
            // An unset orientation falls back to the sensor here but to MIN_VALUE on screen on.
            SystemSettingsController.setOrientation(appSettings.isOrientationEnabled() ? appSettings.getOrientation() : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            SystemSettingsController.updateOverlay();
            service.showScreenOffNotification();
        }
        else if (action.equals(Intent.ACTION_SCREEN_ON))
        {
            service.refreshForeground();

            AppSettings appSettings = AppSettingsStore.loadSettings("system defaults");

            SystemSettingsController.setOrientation(appSettings.isOrientationEnabled() ? appSettings.getOrientation() : Integer.MIN_VALUE);
            SystemSettingsController.updateOverlay();

            // Run directly, so a device already unlocked resumes at once; otherwise KeyguardWaiter
            // polls again every 200 ms.
            service.unlockCheck.run();
        }
    }

    /**
     * Registered in code by the service, because screen on and off broadcasts reach only receivers
     * registered this way.
     */
    final void registerReceiver()
    {
        IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
        screenIntentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");

        service.registerReceiver(this, screenIntentFilter);
    }

    final void unregisterReceiver()
    {
        service.unregisterReceiver(this);
    }
}
