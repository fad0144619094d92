/*
 * Keeps a foreground notification that names an app and opens the settings screen for it, and can
 * show a row of icons for that app's profile. onCreate probes a throwaway notification layout for
 * the view group that holds its text, and keeps that group's id. showNotification later swaps that
 * group's children for an icon row filled in by updateStatusIcons. Each onStartCommand reloads
 * settings, clears currentPackage and runs statusUpdater straight away on the handler. The static
 * start, stop and isRunning helpers act on the single service through the application context, and
 * onTaskRemoved sets an alarm that starts the service again.
 */
package fi.pridavia.appconfig.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import fi.pridavia.appconfig.AppContext;
import fi.pridavia.appconfig.AppSettings;
import fi.pridavia.appconfig.AppStrings;
import fi.pridavia.appconfig.DrawableRes;
import fi.pridavia.appconfig.IdRes;
import fi.pridavia.appconfig.LayoutRes;
import fi.pridavia.appconfig.profile.AppProfile;
import fi.pridavia.appconfig.profile.ProfileStore;
import fi.pridavia.appconfig.profile.SettingsObserver;
import fi.pridavia.appconfig.ui.AppSettingsActivity;

/**
 * Foreground service that keeps a notification showing the settings
 * profile of the current application.
 */
public class AppLaunchMonitor extends Service {
    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the service.
     */
    private final StateReceiver stateReceiver = new StateReceiver(this);

    /**
     * Passes the builder chain through as it stands, then attaches a PendingIntent that opens the
     * given intent when the notification is tapped.
     */
    private Notification prepareNotification(final String appName, final String details, final Intent intent)
    {
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .a(DrawableRes.ic_stat_notif)
            .a(appName)
            .b(details)
            .a(0L)
            .a(true);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent is reused and
        // given the new intent's extras, so the tap target follows the latest call.
        final PendingIntent contentIntent = PendingIntent.getActivity(AppContext.get(), 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.a(contentIntent);
        Notification notification = notificationBuilder
                .a();
        return notification;
    }
    /**
     * Read again from AppSettings at every onStartCommand.
     */
    boolean monitorEnabled;
    /**
     * Runs statusUpdater; onDestroy and onStartCommand remove its pending callbacks so that only
     * one chain of updates is queued.
     */
    final Handler handler = new Handler();
    /**
     * Null means the current app is not yet known; onStartCommand and onUnbind reset it to force
     * detection again.
     */
    String currentPackage;

    final Runnable statusUpdater = new StatusUpdater(this);

    /**
     * Finds the group that directly holds the "find me" text view.
     */
    private ViewGroup findStatusContainer(ViewGroup notificationRoot) {
        // Depth-first search in child order: the first TextView reading "find me" wins, and its
        // direct parent is returned; null if the tree holds no such view.
        final int childCount = notificationRoot.getChildCount();
        int index;
        for (index=0; index < childCount; index++) {
            View child = notificationRoot.getChildAt(index);
            if (child instanceof TextView) {
                final TextView labelView = (TextView) child;
                if (labelView.getText().equals("find me")) {
                    return notificationRoot;
                }
            } else {
                if (child instanceof ViewGroup) {
                    // Reuses child to hold the result of the recursive search; a non-null result
                    // ends the search at once.
                    child = findStatusContainer((ViewGroup) child);
                    if (child != null) {
                        return (ViewGroup) child;
                    }
                }
            }
        }
        return null;
    }

    ActivityManager activityManager;
    RemoteViews notificationViews;
    NotificationController notificationController;

    /**
     * Set once in onCreate; -1 means no usable container, and then showNotification never builds
     * the icon row.
     */
    private int statusContainerId;

    /**
     * Shows or hides one view per profile setting, so a setting the profile does not hold takes no
     * space (GONE). Visible icons get an image level, and the float-to-int casts truncate. Returns
     * the same RemoteViews it was given.
     */
    private RemoteViews updateStatusIcons(final RemoteViews contentView, final AppProfile runningProfile) {
        if (runningProfile.hasBrightness()) {
            contentView.setViewVisibility(IdRes.notif_brightness_image, View.VISIBLE);
            if (runningProfile.isAutoBrightness()) {
                contentView.setImageViewResource(IdRes.notif_brightness_image, DrawableRes.ic_brightness_auto);
                // For example, an adjustment of 0.5 gives (int) (100 * 1.5) = 150.
                final int levelRange = (int) (100.0f * (runningProfile.getAutoBrightnessAdjustment() + 1) );
                contentView.setInt(IdRes.notif_brightness_image, "setImageLevel", levelRange);
            } else {
                contentView.setImageViewResource(IdRes.notif_brightness_image, DrawableRes.ic_brightness);
                // For example, a brightness of 0.4 gives (int) (50 * 1.4) = 70.
                final int level2 = (int) (50.0f * (runningProfile.getBrightness() + 1) );
                contentView.setInt(IdRes.notif_brightness_image, "setImageLevel", level2);
            }
        } else {
            contentView.setViewVisibility(IdRes.notif_brightness_image, View.GONE);
        }

        if (runningProfile.hasOrientation()) {
            contentView.setViewVisibility(IdRes.notif_orientation_image, View.VISIBLE);
            contentView.setInt(IdRes.notif_orientation_image, "setImageLevel", runningProfile.getOrientation());
        } else {
            contentView.setViewVisibility(IdRes.notif_orientation_image, View.GONE);
        }

        if (runningProfile.hasTimeout()) {
            contentView.setViewVisibility(IdRes.notif_timeout_image, View.VISIBLE);
            // Level 0 for the default timeout and 1 for any other.
            contentView.setInt(IdRes.notif_timeout_image, "setImageLevel", runningProfile.isTimeoutDefault() ? 0 : 1);
        } else {
            contentView.setViewVisibility(IdRes.notif_timeout_image, View.GONE);
        }

        if (runningProfile.hasVolume()) {
            contentView.setViewVisibility(IdRes.notif_volume_image, View.VISIBLE);
            // For example, a volume of 0.75 gives level 75.
            contentView.setInt(IdRes.notif_volume_image, "setImageLevel", (int) (runningProfile.getVolume() * 100));
        } else {
            contentView.setViewVisibility(IdRes.notif_volume_image, View.GONE);
        }

        if (runningProfile.hasMobileData()) {
            contentView.setViewVisibility(IdRes.notif_data_image, View.VISIBLE);
            contentView.setInt(IdRes.notif_data_image, "setImageLevel", runningProfile.isMobileDataEnabled() ? 1 : 0);
        } else {
            contentView.setViewVisibility(IdRes.notif_data_image, View.GONE);
        }

        if (runningProfile.hasWifi()) {
            contentView.setViewVisibility(IdRes.notif_wifi_image, View.VISIBLE);
            contentView.setInt(IdRes.notif_wifi_image, "setImageLevel", runningProfile.isWifiEnabled() ? 1 : 0);
        } else {
            contentView.setViewVisibility(IdRes.notif_wifi_image, View.GONE);
        }

        if (runningProfile.hasBluetooth()) {
            contentView.setViewVisibility(IdRes.notif_bluetooth_image, View.VISIBLE);
            contentView.setInt(IdRes.notif_bluetooth_image, "setImageLevel", runningProfile.isBluetoothEnabled() ? 1 : 0);
        } else {
            contentView.setViewVisibility(IdRes.notif_bluetooth_image, View.GONE);
        }

        if (runningProfile.hasLocale()) {
            contentView.setViewVisibility(IdRes.notif_locale_text, View.VISIBLE);
            contentView.setTextViewText(IdRes.notif_locale_text, runningProfile.getLocaleLabel());
        } else {
            contentView.setViewVisibility(IdRes.notif_locale_text, View.GONE);
        }

        return contentView;
    }

    /**
     * Chooses the tap target in order: the app's own profile, then the "system defaults" profile,
     * then this program's launch screen.
     */
    private void showNotification(final String appPackage, final String appName,
            final AppProfile runningProfile) {
        // The custom icon row is built only when a container was found, afresh for each
        // notification so that its actions do not pile up. With -1 it stays null, and every
        // notification takes the plain branch below.
        if (statusContainerId != -1) {
            notificationViews = new RemoteViews(getPackageName(), LayoutRes.notification_status_icons);
        }

        Notification notification = null;
        try {
            // Some call in this try block can throw NameNotFoundException, which skips the update
            // below.
            if (ProfileStore.findProfile(appPackage) != null) {
                final Intent appSettingsIntent = AppSettingsActivity.getIntent(AppLaunchMonitor.this,
                        appPackage);
                // The settings screen starts in a new task, is kept out of recents and keeps no
                // history entry, so it closes once the user leaves it.
                appSettingsIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                );
                notification = prepareNotification(
                        appName,
                        getResources().getString(AppStrings.change_settings),
                        appSettingsIntent);
            } else {
                if (ProfileStore.findProfile("system defaults") != null) {
                    final Intent defaultsIntent = AppSettingsActivity.getIntent(AppLaunchMonitor.this,
                            "system defaults");
                    defaultsIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    );
                    notification = prepareNotification(
                            appName,
                            getResources().getString(AppStrings.change_defaults),
                            defaultsIntent);
                } else {
                    // With neither profile present, the notification offers to open this program's
                    // main screen.
                    final Intent mainActivityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    notification = prepareNotification(
                            appName,
                            String.format(getResources().getString(AppStrings.open),
                                    getResources().getString(AppStrings.program_name)),
                                    mainActivityIntent);
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // Without its notification the service keeps the one it shows.
            e.printStackTrace();
            return;
        }

        // Both the profile's preference and a built row are needed; without the row there is no
        // container to fill.
        if (runningProfile.showsStatusIcons() && notificationViews != null) {

            updateStatusIcons(notificationViews, runningProfile);

            // Clears what the platform layout put in the container before the icon row is added,
            // so the row takes the place of the default text.
            notification.contentView.removeAllViews(statusContainerId);
            notification.contentView.addView(statusContainerId, notificationViews);

            // Id 1 marks the notification with icons and id 2 the plain one.
            startForeground(1, notification);
        } else {
            startForeground(2, notification);
        }

    }

    /**
     * Checks if the service is running at the moment
     *
     * @return true, if so
     */
    public static boolean isRunning() {
        final ActivityManager manager = (ActivityManager) AppContext.get()
            .getSystemService(Context.ACTIVITY_SERVICE);
        // A match needs the same class name and package, a started service and a nonzero pid.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            // Check that the running instance belongs to this package.
            if (AppLaunchMonitor.class.getName().equals(service.service.getClassName()) &&
                    AppContext.get().getPackageName().equals(service.service.getPackageName()) &&
                    service.started && service.pid != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the service again only if it is already running.
     */
    public static void restartIfRunning() {
        // start() sends a new onStartCommand to the running instance, which reloads settings and
        // detects the current app again.
        if  (isRunning()) {
            start();
        }
    }

    /**
     * Starts the global AppLaunchMonitor service
     */
    public static void start() {
        final Context context = AppContext.get();
        // When the service is already running, no second instance is made; the existing one just
        // gets another onStartCommand.
        context.startService(new Intent(context, AppLaunchMonitor.class));
    }

    /**
     * Stops the global AppLaunchMonitor service
     */
    public static void stop() {
        final Context context = AppContext.get();
        context.stopService(new Intent(context, AppLaunchMonitor.class));
    }

    /**
     * Clients that bind get this Messenger's binder from onBind; their messages go to
     * IncomingHandler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler(this));

    /**
     * Inflates a probe notification and returns the id of the view group
     * holding its text, or -1 if none is found.
     */
    private int findContainerId() {
        // Stays -1 when no container is found, when the text sits straight in the root, or when
        // the container has no id, because View.NO_ID is -1.
        int result = -1;

        // Inflates the builder's default content view with "find me" passed to b(), so the search
        // can find where the platform layout puts that text.
        final ViewGroup notificationRoot = (ViewGroup) new NotificationCompat.Builder(this).b("find me").a()
                .contentView.apply(this, null);

        final ViewGroup container = findStatusContainer(notificationRoot);
        // The root is rejected, since replacing its children would wipe out the whole
        // notification.
        if (container != null && container != notificationRoot) {
            result = container.getId();
        }
        return result;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        // The probe runs last, and onCreate always runs before the first onStartCommand, so
        // statusContainerId is set before showNotification can use it.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        notificationController = new NotificationController(this);

        stateReceiver.register();

        statusContainerId = findContainerId();
    }

    @Override
    public void onDestroy() {
        // Removing statusUpdater keeps a queued update from running on a destroyed service.
        notificationController.destroy();
        handler.removeCallbacks(statusUpdater);
        stateReceiver.unregister();
    }

    final SettingsObserver settingsObserver = new SettingsObserver(this);

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Settings are loaded again on every start, so a call to start() applies changed
        // preferences.
        AppContext.apply(AppSettings.load());
        monitorEnabled = AppSettings.isMonitorEnabled();

        // A START_STICKY service restarted by the system gets a null intent; in that case the
        // notification controller restores its state.
        if (intent == null)
        {
            notificationController.restore();
        }

        currentPackage = null; // forces the current application to be detected again
        // Dropping any queued run before running it now keeps two update chains from running side
        // by side.
        handler.removeCallbacks(statusUpdater);
        statusUpdater.run();
        return START_STICKY;
    }

    /*
     * Invoked when the application is swept from the "recent apps";
     * schedules the service to be started again.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        final Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        // FLAG_ONE_SHOT lets the PendingIntent be used only once; request code 1 keeps it apart
        // from other PendingIntents built here.
        final PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        final AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time spent asleep but does not wake the device, so the restart
        // comes 4.5 s later, or at the next wake-up.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 4500L, restartServicePendingIntent);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Resets the controller's state and refreshes it once the last client unbinds, and clears
        // currentPackage so the next update detects the app again.
        notificationController.setState(false, -2.1474836E9F);
        notificationController.refresh();
        currentPackage = null;
        return super.onUnbind(intent);
    }

}
