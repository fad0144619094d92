/*
 * Lets a client bind to the service and send it Messenger commands: a brightness value or a
 * restore request. The send methods do nothing until ConnectionCallback has set messenger.
 */
package fi.pridavia.appconfig.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ServiceConnector
{
    private final ServiceConnection connection = new ConnectionCallback(this);
    Messenger messenger;
    private boolean bound;

    public boolean bind(Context context)
    {
        if (!bound)
        {
            // A failed bindService leaves bound false, so a later bind tries again.
            bound = context.bindService(new Intent(context, BackgroundService.class), connection, Context.BIND_AUTO_CREATE);
        }

        return bound;
    }

    public void sendBrightness(boolean brightnessOverride, float brightness)
    {
        if (messenger != null)
        {
            // Brightness travels as an int in arg2: 0.5 becomes (int)127.5 = 127, which the
            // handler turns back into 127/255, about 0.498.
            Message message = Message.obtain(null, 1, brightnessOverride ? 1 : 0, (int)(brightness*255));

            try
            {
                messenger.send(message);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void sendStop()
    {
        if (messenger != null)
        {
            Message message = Message.obtain(null, 2);

            try
            {
                messenger.send(message);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void unbind(Context context)
    {
        if (bound)
        {
            // Cleared before unbinding, so a second unbind call does nothing.
            bound = false;
            context.unbindService(connection);
        }
    }
}
