/*
 * Handles Messenger commands inside the service: 1 stores a brightness and applies it 15 ms later,
 * and 2 drops any pending brightness and restarts the service if it is running.
 */
package fi.pridavia.appconfig.service;

import android.os.Handler;
import android.os.Message;

class ControlHandler extends Handler
{
    Runnable applier;
    float brightness;
    boolean brightnessOverride;

    ControlHandler()
    {
        applier = new BrightnessApplier(this);
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1: //Set brightness
                brightnessOverride = message.arg1 == 1;
                brightness = (float)message.arg2 / 255;
                // Removing the pending applier first means a burst of messages applies only the
                // last value.
                removeCallbacks(applier);
                postDelayed(applier, 15);
                break;
            case 2: //Restore settings
                removeCallbacks(applier);
                BackgroundService.restartIfRunning();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
