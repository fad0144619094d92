/*
 * Builds the ongoing notification that names the current app and, when the applied settings
 * override something, adds a row of status icons. At class load it inflates a probe notification
 * to find the ViewGroup in the platform layout that holds the content text; the icon row is later
 * added there. If no such group is found, the row is never used. updateNotification picks the tap
 * target from whichever config modes exist and hands the result to the service.
 */
package fi.pridavia.appconfig.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.DrawableResources;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.LayoutResources;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.ui.AppSettingsActivity;

public class NotificationHelper
{
    private final static Context context = AppConfigApplication.getInstance();
    /**
     * Static initializers run in textual order, so context is already set when findContainerId
     * uses it.
     */
    private final static int containerId = findContainerId();
    private static RemoteViews remoteViews;

    /**
     * remoteViews stays null when no container was found, which turns off the icon row in
     * updateNotification.
     */
    static
    {
        if (containerId != -1)
        {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutResources.notification_status_icons);
        }
        else
        {
            remoteViews = null;
        }
    }

    public static void updateNotification(BackgroundService service, String packageName, AppSettings appSettings)
            throws PackageManager.NameNotFoundException
    {
        Resources resources = context.getResources();
        String appName = AppEntry.loadLabel(packageName);
        Notification notification;

        // A non-null config mode for the package opens that package's settings screen. Failing
        // that, the system-defaults entry opens; failing both, the app's launch screen.
        if (AppEntry.getConfigMode(packageName) != null)
        {
            Intent intent = AppSettingsActivity.getIntent(context, packageName);
            // NEW_TASK lets the activity start from outside an activity; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            notification = buildNotification(appName, resources.getString(StringResources.change_settings), intent);
        }
        else if (AppEntry.getConfigMode("system defaults") != null)
        {
            Intent intent = AppSettingsActivity.getIntent(context, "system defaults");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            notification = buildNotification(appName, resources.getString(StringResources.change_defaults), intent);
        }
        else
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            notification = buildNotification(appName, resources.getString(StringResources.open, resources.getString(StringResources.program_name)), intent);
        }

        // The icon row is rebuilt and swapped into the container, replacing whatever the builder
        // put there.
        if (appSettings.hasAnyOverride() && remoteViews != null)
        {
            updateRemoteViews(appSettings);

            notification.contentView.removeAllViews(containerId);
            notification.contentView.addView(containerId, remoteViews);

            // Id 1 with icons, id 2 without; the service stores the id so refreshForeground
            // reposts under the same one.
            service.showForeground(1, notification);
        }
        else
        {
            service.showForeground(2, notification);
        }
    }

    /**
     * setWhen(0) gives a fixed timestamp and setOngoing keeps the notification from being swiped
     * away. Every call uses request code 0 with FLAG_UPDATE_CURRENT, so a matching earlier
     * PendingIntent gets this intent's extras.
     */
    static Notification buildNotification(String appName, String settingsName, Intent intent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(DrawableResources.ic_stat_notif)
                                                                                    .setContentTitle(appName)
                                                                                    .setContentText(settingsName)
                                                                                    .setWhen(0)
                                                                                    .setOngoing(true);

        PendingIntent pendingIntent = PendingIntent.getActivity(AppConfigApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Depth-first search that returns the group whose direct child is the TextView showing the
     * probe text, or null when no branch has it.
     */
    private static ViewGroup findContainer(ViewGroup parent)
    {
        for (int i = 0, l = parent.getChildCount(); i < l; i++)
        {
            View child = parent.getChildAt(i);

            if (child instanceof TextView)
            {
                if (((TextView)child).getText().equals("find me"))
                {
                    return parent;
                }
            }
            else if (child instanceof ViewGroup)
            {
                ViewGroup group = findContainer((ViewGroup)child);

                if (group != null)
                {
                    return group;
                }
            }
        }

        return null;
    }

    private static int findContainerId()
    {
        Notification notification = new NotificationCompat.Builder(context).setContentText("find me")
                                .build();

        // Inflating the platform content view with a null parent gives a real view tree to search.
        ViewGroup root = (ViewGroup)notification.contentView.apply(context, null);

        ViewGroup container = findContainer(root);

        // -1 when the probe text sits directly in the root or is not found at all.
        return (container != null && container != root) ? container.getId() : -1;
    }

    private static void updateRemoteViews(AppSettings appSettings)
    {
        // A fresh row each time: RemoteViews keeps every action set on it, so a reused one would
        // grow with each update.
        remoteViews = new RemoteViews(context.getPackageName(), LayoutResources.notification_status_icons);

        if (appSettings.isBrightnessEnabled())
        {
            // The brightness icon switches between auto and manual artwork before its level is
            // set.
            remoteViews.setImageViewResource(IdResources.notif_brightness_image, appSettings.isBrightnessAutoEnabled() ? DrawableResources.ic_brightness_auto : DrawableResources.ic_brightness);
        }

        // Levels choose the drawable state. Worked values: auto brightness 0.5 gives 150, manual
        // brightness 0.5 gives 75, volume 0.4 gives 40, and booleans give 1 or 0. The casts
        // truncate, so a volume of 0.555 gives 55.
        StatusIconState[] states = new StatusIconState[] {
            new StatusIconState(IdResources.notif_brightness_image, appSettings.isBrightnessEnabled(),
                                appSettings.isBrightnessAutoEnabled() ? (int)(appSettings.getBrightnessAuto()*100+100) : (int)(appSettings.getBrightness()*50+50)),
            new StatusIconState(IdResources.notif_orientation_image, appSettings.isOrientationEnabled(), appSettings.getOrientationIndex()),
            new StatusIconState(IdResources.notif_timeout_image, appSettings.isTimeoutEnabled(), appSettings.isTimeoutNever() ? 1 : 0),
            new StatusIconState(IdResources.notif_volume_image, appSettings.isVolumeEnabled(), (int)(appSettings.getVolume()*100)),
            new StatusIconState(IdResources.notif_data_image, appSettings.isDataEnabled(), appSettings.isData() ? 1 : 0),
            new StatusIconState(IdResources.notif_wifi_image, appSettings.isWifiEnabled(), appSettings.isWifi() ? 1 : 0),
            new StatusIconState(IdResources.notif_bluetooth_image, appSettings.isBluetoothEnabled(), appSettings.isBluetooth() ? 1 : 0),
            new StatusIconState(IdResources.notif_location_image, appSettings.isLocationEnabled(), appSettings.getLocation())
        };

        for (StatusIconState state : states)
        {
            if (state.visible)
            {
                // Only visible icons get a level; hidden ones keep the layout's.
                remoteViews.setInt(state.iconId, "setImageLevel", state.level);
            }

            remoteViews.setViewVisibility(state.iconId, state.visible ? View.VISIBLE : View.GONE);
        }

        // The locale label follows the same visible-or-gone rule as the icons.
        remoteViews.setViewVisibility(IdResources.notif_locale_text, appSettings.isLocaleEnabled() ? View.VISIBLE : View.GONE);

        if (appSettings.isLocaleEnabled())
        {
            remoteViews.setTextViewText(IdResources.notif_locale_text, appSettings.getLocale());
        }
    }
}
