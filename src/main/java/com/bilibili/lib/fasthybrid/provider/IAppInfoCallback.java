/*
 * Binder IPC contract with a single method, call, which passes a success flag, a cause string and
 * an optional AppInfo. In-process callers get the local Stub implementation from asInterface.
 * Cross-process callers get Proxy2, which writes the arguments into a Parcel and transacts them to
 * the remote binder. The remote Stub.onTransact reads them back in the same order, invokes call,
 * and writes the AppInfo back so the proxy can copy it into the caller's object. The descriptor
 * string and the field order must match exactly on both sides, or enforceInterface rejects the
 * call or the fields misalign.
 */
package com.bilibili.lib.fasthybrid.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bilibili.lib.fasthybrid.packages.AppInfo;

public interface IAppInfoCallback extends IInterface {
    /**
     * Receiving-side base class: implementations extend it and supply call. The constructor
     * registers this object under the descriptor, so queryLocalInterface in the same process finds
     * it and asInterface returns it without a proxy.
     */
    public static abstract class Stub extends Binder implements IAppInfoCallback {
        private static class Proxy2 implements IAppInfoCallback {
            private IBinder mRemote;
            Proxy2(IBinder remote) {
                mRemote = remote;
            }
            public IBinder asBinder()
            {
                return mRemote;
            }
            
            /**
             * Write order is token, boolean, cause, presence flag, then AppInfo; onTransact reads
             * the fields in exactly this order.
             */
            public void call(boolean success, String cause, AppInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bilibili.lib.fasthybrid.provider.IAppInfoCallback");
                    // Parcel has no boolean slot here, so true travels as 1 and false as 0.
                    data.writeInt((success?1:0));
                    data.writeString(cause);
                    // The presence flag lets a null AppInfo cross the boundary: 0 means absent, 1
                    // means the parcelable follows.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call that returns once the remote
                    // onTransact has filled reply.
                    mRemote.transact(Stub.TRANSACTION_call, data, reply, 0);
                    // Rethrows here any exception the remote side reported through the reply
                    // before its writeNoException.
                    reply.readException();
                    // The reply repeats the presence flag; when it is non-zero, the callee's
                    // possibly changed AppInfo is read back into the caller's object.
                    if (0!=reply.readInt()) {
                        info.readFromParcel(reply);
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
        
        public Stub() {
            attachInterface(this, "com.bilibili.lib.fasthybrid.provider.IAppInfoCallback");
        }
        
        /**
         * Cast an IBinder object into an IAppInfoCallback interface,
         * generating a proxy if needed.
         */
        
        public static IAppInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.bilibili.lib.fasthybrid.provider.IAppInfoCallback");
            // A null or foreign local interface means the binder lives in another process, so it
            // is wrapped in a proxy.
            if (iin==null || !(iin instanceof IAppInfoCallback)) {
                return new Proxy2(obj);
            }
            return (IAppInfoCallback)iin;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                // Standard query for the interface descriptor, answered without calling any user
                // code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.bilibili.lib.fasthybrid.provider.IAppInfoCallback");
                    return true;
                }
                
                case TRANSACTION_call: {
                    // Throws SecurityException when the token written by the proxy does not match
                    // this descriptor.
                    data.enforceInterface("com.bilibili.lib.fasthybrid.provider.IAppInfoCallback");
                    boolean _arg0;
                    _arg0 = 0 != data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    AppInfo _arg2;
                    if ((0!=data.readInt())) {
                        _arg2 = AppInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg2 = null;
                    }
                    this.call(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Mirrors the in-out handling: flag 1 plus the AppInfo, written with the
                    // return-value parcelable flag, so the proxy can read it back.
                    if ((_arg2!=null)) {
                        reply.writeInt(1);
                        _arg2.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        /**
         * Transaction code shared by proxy and stub to select call; it is the first user code
         * Binder allows.
         */
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    
    public void call(boolean success, String cause, AppInfo info) throws RemoteException;
}
