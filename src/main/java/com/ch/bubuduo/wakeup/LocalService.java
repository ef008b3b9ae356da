/*
 * On each start command, binds to RemoteService with BIND_IMPORTANT, and when that connection
 * drops, starts and rebinds RemoteService. Its binder answers getServiceName with "LocalService".
 * onCreate also starts the notification service when that service's running flag is clear.
 */
package com.ch.bubuduo.wakeup;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class LocalService extends Service {

    private Context context;
    private LocalBinder binder;
    private RemoteConnection connection;

    public LocalService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        binder = new LocalBinder();
        // Created once per instance, so the same connection object is bound here and unbound in
        // onDestroy.
        if (connection == null) {
            connection = new RemoteConnection();
        }
        if (!NotificationNewsService.running) {
            ServiceStarter.startNotificationService(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent service = new Intent(context, RemoteService.class);
        // Every start command binds again with the same connection object.
        bindService(service, connection, Context.BIND_IMPORTANT);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a start command binds, and unbinding a connection never bound throws.
        try {
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    class LocalBinder extends ProcessService.ProcessServiceStub {
        @Override
        public String getServiceName() throws RemoteException {
            return "LocalService";
        }
    }

    class RemoteConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("Info", "本地连接远程服务！！！");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On a drop, the remote service is started again. The finally block rebinds even when
            // startService throws, for example under Android's background-start limits.
            Intent intent = new Intent(context, RemoteService.class);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            } finally {
                context.bindService(intent, connection, Context.BIND_IMPORTANT);
            }
        }
    }
}
