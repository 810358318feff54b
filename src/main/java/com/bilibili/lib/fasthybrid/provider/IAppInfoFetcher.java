/*
 * Binder IPC contract with one method, fetch, which hands an IAppInfoCallback to the remote side.
 * The Proxy2 client writes the callback's binder into a Parcel and makes a blocking transaction.
 * Stub.onTransact turns that binder back into an IAppInfoCallback through
 * IAppInfoCallback.Stub.asInterface and passes it to fetch. The receiver can then answer through
 * the callback's own call transaction, so the reply data takes a second IPC in the opposite
 * direction. The descriptor string must match in attachInterface, writeInterfaceToken,
 * queryLocalInterface and enforceInterface.
 */
package com.bilibili.lib.fasthybrid.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppInfoFetcher extends IInterface {
    public static abstract class Stub extends Binder implements IAppInfoFetcher {
        private static class Proxy2 implements IAppInfoFetcher {
            private IBinder mRemote;
            Proxy2(IBinder remote) {
                mRemote = remote;
            }
            public IBinder asBinder()
            {
                return mRemote;
            }
            public void fetch(IAppInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bilibili.lib.fasthybrid.provider.IAppInfoFetcher");
                    // Only the callback's binder crosses processes; a null callback is sent as a
                    // null binder.
                    data.writeStrongBinder(((callback!=null))?(callback.asBinder()):(null));
                    // Synchronous transaction; it returns after the remote fetch returns, not
                    // necessarily after the callback has been invoked.
                    mRemote.transact(Stub.TRANSACTION_fetch, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
        
        /**
         * Registers this object under the descriptor so same-process asInterface calls return it
         * directly.
         */
        public Stub() {
            attachInterface(this, "com.bilibili.lib.fasthybrid.provider.IAppInfoFetcher");
        }
        
        /**
         * Cast an IBinder object into an IAppInfoFetcher interface,
         * generating a proxy if needed.
         */
        
        public static IAppInfoFetcher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.bilibili.lib.fasthybrid.provider.IAppInfoFetcher");
            // A binder with no matching local interface belongs to another process and is wrapped
            // in a proxy.
            if (iin==null || !(iin instanceof IAppInfoFetcher)) {
                return new Proxy2(obj);
            }
            return (IAppInfoFetcher)iin;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query.
                    reply.writeString("com.bilibili.lib.fasthybrid.provider.IAppInfoFetcher");
                    return true;
                }
                
                case TRANSACTION_fetch: {
                    data.enforceInterface("com.bilibili.lib.fasthybrid.provider.IAppInfoFetcher");
                    IAppInfoCallback _arg0;
                    // Yields null for a null binder, the local Stub when the callback lives in
                    // this process, and otherwise a proxy that calls back across processes.
                    _arg0 = IAppInfoCallback.Stub.asInterface(data.readStrongBinder());
                    this.fetch(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        /**
         * Code selecting fetch; proxy and stub must agree on it.
         */
        static final int TRANSACTION_fetch = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    
    public void fetch(IAppInfoCallback callback) throws RemoteException;
}
