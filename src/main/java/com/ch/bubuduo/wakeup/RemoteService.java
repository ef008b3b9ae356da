/*
 * Each start command binds to LocalService with BIND_IMPORTANT. When that connection drops, it
 * starts LocalService again and rebinds it through the same connection object.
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

/**
 * The remote half of the keep-alive pair: it binds LocalService and restarts and rebinds it
 * whenever that connection drops. Its binder reports its name as "RemoteService".
 */
public class RemoteService extends Service {

    private RemoteBinder binder;
    private LocalConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made once for each service instance, so every bind returns the same binder and every
        // bind uses one connection.
        binder = new RemoteBinder();
        connection = new LocalConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command binds again with the same connection. The start mode returned is
        // Service's default.
        bindService(new Intent(this, LocalService.class), connection, Context.BIND_IMPORTANT);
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

    class RemoteBinder extends ProcessService.ProcessServiceStub {
        @Override
        public String getServiceName() throws RemoteException {
            return "RemoteService";
        }
    }

    class LocalConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connecting only logs; the work happens on disconnect.
            Log.i("Info", "远程连接本地服务！！！");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // LocalService is started before the rebind so it keeps running apart from the
            // binding. The rebind sits in finally, so it is still tried when startService throws,
            // as background start limits on Android 8 and later can make it do.
            Intent intent = new Intent(RemoteService.this, LocalService.class);
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            } finally {
                bindService(intent, connection, Context.BIND_IMPORTANT);
            }
        }
    }
}
