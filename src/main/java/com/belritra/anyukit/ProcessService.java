/*
 * Defines a one-method binder interface and an abstract Stub that services extend to answer it.
 * The Stub registers itself under its descriptor; when a transaction with the method's code
 * arrives, it checks the interface token, calls getServiceName and writes the result into the
 * reply.
 */
package com.belritra.anyukit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface the app's services bind each other by: interface ProcessService { String
 * getServiceName(); }, in the Java form the AIDL compiler gives it.
 */
public interface ProcessService extends IInterface {
    String getServiceName() throws RemoteException;

    abstract class Stub extends Binder implements ProcessService {
        private static final String DESCRIPTOR = "com.belritra.anyukit.ProcessService";
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getServiceName) {
                data.enforceInterface(DESCRIPTOR);
                String name = getServiceName();
                // The no-exception header goes before the string, the order a calling proxy reads
                // them back in.
                reply.writeNoException();
                reply.writeString(name);
                return true;
            }
            // Other codes go to Binder's own handling, which answers the interface query and
            // returns false for unknown codes.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
