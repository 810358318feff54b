/*
 * Binder interface with one method, send, which carries a result code and an optional Bundle
 * across processes. Stub.asInterface returns the local object when the binder lives in this
 * process, and a Proxy4 otherwise. Proxy4 writes each call into a parcel, and onTransact on the
 * receiving Stub reads it back in the same order.
 */
package com.bilibili.comm.bbc.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            this.attachInterface(this, "com.bilibili.comm.bbc.service.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.bilibili.comm.bbc.service.IResultReceiver");
            // queryLocalInterface finds an object only when the binder lives in this process, so
            // same-process calls skip parceling.
            return localInterface instanceof IResultReceiver ? (IResultReceiver) localInterface : new Proxy4(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token differs from this descriptor.
                    data.enforceInterface("com.bilibili.comm.bbc.service.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // A leading 0 marks a null Bundle; any other int means a Bundle follows,
                    // matching the order Proxy4.send writes.
                    if (0 != data.readInt()) {
                        resultData = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }

                    this.send(resultCode, resultData);
                    result = true;
                    break;
                // Answers a descriptor query by writing this interface's name into the reply.
                case 1598968902:
                    reply.writeString("com.bilibili.comm.bbc.service.IResultReceiver");
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        private static class Proxy4 implements IResultReceiver {
            private IBinder mRemote;

            Proxy4(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.bilibili.comm.bbc.service.IResultReceiver");
                    data.writeInt(resultCode);
                    if (null != resultData) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Code 1 selects send in onTransact. Flag 1 is the Binder one-way flag, so no
                    // reply parcel is passed and the call returns without waiting.
                    this.mRemote.transact(1, data, (Parcel) null, 1);
                } finally {
                    // The request parcel is recycled even if transact throws.
                    data.recycle();
                }

            }
        }
    }

    void send(int resultCode, Bundle resultData) throws RemoteException;

}
