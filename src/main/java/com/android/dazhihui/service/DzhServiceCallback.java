/*
 * Defines a binder interface with two events, data update and service stop, in the usual AIDL
 * shape: a Stub that the receiving side subclasses and a Proxy that the sending side uses.
 * asInterface returns the object itself when it lives in the same process and otherwise wraps the
 * binder in a Proxy. The Proxy writes the interface token and sends transaction 1 for onDataUpdate
 * or 2 for onServiceStop. onTransact checks the token and dispatches the same codes to the
 * subclass. Both sides must agree on the descriptor string and the codes, or the calls are
 * rejected or fall through.
 */
package com.android.dazhihui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DzhServiceCallback extends IInterface {

    public static abstract class ServiceCallbackStub extends Binder implements DzhServiceCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public ServiceCallbackStub() {
            // attachInterface registers this object under the descriptor, so queryLocalInterface
            // on the same binder returns it and asInterface can skip the Proxy inside one process.
            attachInterface(this, "com.android.dazhihui.service.IDzhServiceCallback");
        }

        public static DzhServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.android.dazhihui.service.IDzhServiceCallback");
            // A local object that does not implement this interface is wrapped in a Proxy as well.
            return (localInterface == null || !(localInterface instanceof DzhServiceCallback)) ? new Proxy(binder) : (DzhServiceCallback) localInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 are the ones the Proxy sends, and INTERFACE_TRANSACTION answers a
            // descriptor query; any other code goes to Binder's default handling.
            if (code != 1) {
                if (code == 2) {
                    // enforceInterface throws when the caller wrote a different interface token,
                    // so a mismatched sender never reaches the method.
                    data.enforceInterface("com.android.dazhihui.service.IDzhServiceCallback");
                    onServiceStop();
                    reply.writeNoException();
                    return true;
                } else if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.android.dazhihui.service.IDzhServiceCallback");
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            data.enforceInterface("com.android.dazhihui.service.IDzhServiceCallback");
            onDataUpdate();
            reply.writeNoException();
            return true;
        }

        public static DzhServiceCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements DzhServiceCallback {
            /**
             * A static fallback shared by every proxy; it is used only when transact returns
             * false, and while it is null the reply is read as usual.
             */
            public static DzhServiceCallback defaultImpl;
            private IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // com.android.dazhihui.service.DzhServiceCallback
            public void onServiceStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.dazhihui.service.IDzhServiceCallback");
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a default implementation set, is the call made locally
                    // instead. Otherwise readException rethrows any exception the remote side
                    // wrote into the reply.
                    if (this.remote.transact(2, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onServiceStop();
                    }
                } finally {
                    // Both parcels come from a pool and are recycled in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.android.dazhihui.service.DzhServiceCallback
            public void onDataUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.dazhihui.service.IDzhServiceCallback");
                    if (this.remote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onDataUpdate();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onDataUpdate() throws RemoteException;

    void onServiceStop() throws RemoteException;
}
