package com.ch.bubuduo.wakeup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder LocalService and RemoteService hand each other: it answers with the name of the
 * service that holds it, in its own process.
 */
public interface ProcessService extends IInterface {

    String getServiceName() throws RemoteException;

    abstract class ProcessServiceStub extends Binder implements ProcessService {

        private static final String DESCRIPTOR = "com.ch.bubuduo.wakeup.ProcessService";
        private static final int TRANSACTION_GET_SERVICE_NAME = IBinder.FIRST_CALL_TRANSACTION;

        public ProcessServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_GET_SERVICE_NAME:
                    data.enforceInterface(DESCRIPTOR);
                    String name = getServiceName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
