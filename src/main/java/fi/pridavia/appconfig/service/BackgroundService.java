/*
 * Runs the long-lived service that hosts the app monitor, the screen receiver and a Messenger
 * endpoint for bound clients, and it manages its foreground notification. Static helpers start,
 * stop or restart it through the application context, and isRunning checks the system's
 * running-service list for it. Screen events flip screenOn, which decides whether a start command
 * restarts monitoring. On KitKat, an alarm that restarts the service is kept pushed ahead while
 * the monitor ticks. On destroy it restores system settings, cancels the alarm, stops the monitor
 * and unregisters the receiver.
 */
package fi.pridavia.appconfig.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemClock;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.StringResources;

public class BackgroundService extends Service
{
    /**
     * Shared with KeyguardWaiter and ScreenReceiver, which post and cancel unlockCheck on it.
     */
    final Handler handler = new Handler();
    final Runnable unlockCheck = new KeyguardWaiter(this);
    
    /**
     * Written by ScreenReceiver on screen off and by KeyguardWaiter once the keyguard is gone;
     * onStartCommand restarts monitoring only while it is true.
     */
    boolean screenOn;

    private final ScreenReceiver screenReceiver = new ScreenReceiver(this);
    final AppMonitor appMonitor = new AppMonitor(this, AppPreferences.getNotificationSetting());

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private int alarmCounter;

    private final Messenger messenger = new Messenger(new ControlHandler());
    private Notification notification;
    private int notificationId;

    public static boolean isRunning()
    {
        ActivityManager am = (ActivityManager)AppConfigApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE))
        {
            if (BackgroundService.class.getName().equals(service.service.getClassName()))
            {
                // Counts only an entry for this class in this app's own package that was started
                // and has a live process id.
                if (AppConfigApplication.getInstance().getPackageName().equals(service.service.getPackageName()) && service.started &&
                    service.pid != 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static void stop()
    {
        Context context = AppConfigApplication.getInstance();
        context.stopService(new Intent(context, BackgroundService.class));
    }

    /**
     * Starting a service that is already running creates no second instance; it delivers another
     * onStartCommand, which resets the monitor and reapplies settings.
     */
    public static void restartIfRunning()
    {
        if (isRunning())
        {
            start();
        }
    }

    public static void start()
    {
        Context context = AppConfigApplication.getInstance();
        context.startService(new Intent(context, BackgroundService.class));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    /**
     * Uses id 10 and leaves the stored notification untouched, so refreshForeground on screen on
     * can bring back the app notification.
     */
    void showScreenOffNotification()
    {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        Notification notification = NotificationHelper.buildNotification(getResources().getString(StringResources.program_name),
                                                                         getResources().getString(StringResources.screen_off_notification),
                                                                         intent);

        startForeground(10, notification);
    }

    public void clearForeground()
    {
        notification = null;
        notificationId = -1;
        stopForeground(true);
    }

    final void refreshForeground()
    {
        if (notification != null)
        {
            startForeground(notificationId, notification);
        }
        else
        {
            stopForeground(true);
        }
    }
    
    @Override
    public void onCreate()
    {
        // The alarm exists only when the SDK level is exactly KitKat; every alarm method checks
        // the same condition, since alarmManager and alarmIntent stay null otherwise.
        if (AppConfigApplication.sdkVersion == Build.VERSION_CODES.KITKAT)
        {
            alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

            Intent alarmServiceIntent = new Intent(getApplicationContext(), getClass());
            alarmServiceIntent.setPackage(getPackageName());
            alarmIntent = PendingIntent.getService(getApplicationContext(), 1, alarmServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        screenReceiver.registerReceiver();

        resetAlarm();

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        screenOn = powerManager.isScreenOn();
    }

    @Override
    public void onDestroy()
    {
        SystemSettingsController.restoreAll();
        cancelAlarm();
        appMonitor.reset();

        screenReceiver.unregisterReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (screenOn)
        {
            AppConfigApplication.setLanguage(AppPreferences.getLanguage());
            appMonitor.setMode(AppPreferences.getNotificationSetting());
            appMonitor.reset();
            // reset runs first so the loop already posted on the handler is removed before run
            // posts a new one.
            appMonitor.run();
        }

        resetAlarm();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Called on every monitor tick; every fifth call sets the alarm 9000 ms ahead. With ticks 1500
     * ms apart, a new alarm replaces the previous one every 7500 ms. So it fires only when ticks
     * stop, and then it restarts the service.
     */
    public void rescheduleAlarm()
    {
        if (AppConfigApplication.sdkVersion == Build.VERSION_CODES.KITKAT)
        {
            if (alarmCounter >= 4)
            {
                if (screenOn)
                {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+9000, alarmIntent);
                }

                alarmCounter = 0;
            }
            else
            {
                alarmCounter++;
            }
        }
    }

    private void resetAlarm()
    {
        if (AppConfigApplication.sdkVersion == Build.VERSION_CODES.KITKAT)
        {
            // Starting at 4 makes the following call set the alarm at once and restart the count.
            alarmCounter = 4;
            rescheduleAlarm();
        }
    }

    private void cancelAlarm()
    {
        if (AppConfigApplication.sdkVersion == Build.VERSION_CODES.KITKAT)
        {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Stored so that clearForeground and refreshForeground can later drop it or post it again.
     */
    public void showForeground(int id, Notification notification)
    {
        this.notification = notification;
        notificationId = id;

        startForeground(id, notification);
    }
}
