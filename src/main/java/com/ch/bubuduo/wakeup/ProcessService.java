package com.ch.bubuduo.wakeup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder LocalService and RemoteService hand each other: it answers with the name of the
 * service that holds it, in its own process.
 */
public interface ProcessService extends IInterface {

    String getServiceName() throws RemoteException;

    abstract class ProcessServiceStub extends Binder implements ProcessService {

        /**
         * attachInterface makes queryLocalInterface return this binder to a caller in the same
         * process.
         */
        private static final String DESCRIPTOR = "com.ch.bubuduo.wakeup.ProcessService";

        public ProcessServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
