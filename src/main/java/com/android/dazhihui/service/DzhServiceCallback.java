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
            attachInterface(this, "com.android.dazhihui.service.IDzhServiceCallback");
        }

        public static DzhServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.android.dazhihui.service.IDzhServiceCallback");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof DzhServiceCallback)) ? new Proxy2(iBinder) : (DzhServiceCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                if (i == 2) {
                    parcel.enforceInterface("com.android.dazhihui.service.IDzhServiceCallback");
                    onServiceStop();
                    parcel2.writeNoException();
                    return true;
                } else if (i == 1598968902) {
                    parcel2.writeString("com.android.dazhihui.service.IDzhServiceCallback");
                    return true;
                } else {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
            }
            parcel.enforceInterface("com.android.dazhihui.service.IDzhServiceCallback");
            onDataUpdate();
            parcel2.writeNoException();
            return true;
        }

        public static DzhServiceCallback getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        private static class Proxy2 implements DzhServiceCallback {
            public static DzhServiceCallback defaultImpl;
            private IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // com.android.dazhihui.service.DzhServiceCallback
            public void onServiceStop() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.android.dazhihui.service.IDzhServiceCallback");
                    if (this.remote.transact(2, obtain, obtain2, 0) || getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        getDefaultImpl().onServiceStop();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.android.dazhihui.service.DzhServiceCallback
            public void onDataUpdate() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.android.dazhihui.service.IDzhServiceCallback");
                    if (this.remote.transact(1, obtain, obtain2, 0) || getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        getDefaultImpl().onDataUpdate();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    void onDataUpdate() throws RemoteException;

    void onServiceStop() throws RemoteException;
}
