package fi.pridavia.appconfig.service;

import android.app.KeyguardManager;
import android.content.Context;

import fi.pridavia.appconfig.AppConfigApplication;

/**
 * Waits for the keyguard to be dismissed before marking the screen as on and starting the service again.
 */
class KeyguardWaiter implements Runnable
{
    final BackgroundService service;

    KeyguardWaiter(BackgroundService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        KeyguardManager keyguardManager = (KeyguardManager)AppConfigApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);

        if (!keyguardManager.inKeyguardRestrictedInputMode())
        {
            // Set before start so onStartCommand resumes monitoring.
            service.screenOn = true;
            BackgroundService.start();
        }
        else
        {
            // Polls every 200 ms while the keyguard is shown; screen-off removes this callback,
            // which ends polling.
            service.handler.postDelayed(this, 200);
        }
    }
}
