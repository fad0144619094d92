/*
 * Puts a Messenger for the bound service into the ServiceConnector when the connection comes up
 * and clears it when the connection is lost. This enables or disables that connector's send
 * methods.
 */
package fi.pridavia.appconfig.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ConnectionCallback implements ServiceConnection
{
    final ServiceConnector connector;

    ConnectionCallback(ServiceConnector connector)
    {
        this.connector = connector;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        connector.messenger = new Messenger(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        connector.messenger = null;
    }
}
