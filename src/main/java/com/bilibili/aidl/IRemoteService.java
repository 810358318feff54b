/*
 * Declares a binder interface for asking service names, versions and readiness, either for a given
 * package or for the service itself. Stub is the binder side and Proxy the caller side, and
 * asInterface, onTransact and every Proxy method are declared native, so their work is done in
 * native code rather than in these Java bodies.
 */
package com.bilibili.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IRemoteService extends IInterface {
    String getServiceNameFor(String pkg);
    String getVersionFor(String pkg);
    String getServiceName();
    String getVersion();
    boolean isReady();

    abstract class Stub extends Binder implements IRemoteService {
        public static native IRemoteService asInterface(IBinder binder);
        @Override public native boolean onTransact(int code, Parcel data, Parcel reply, int flags);

        private static class Proxy implements IRemoteService {
            @Override public native IBinder asBinder();
            @Override public native String getServiceNameFor(String pkg);
            @Override public native String getVersionFor(String pkg);
            @Override public native String getServiceName();
            @Override public native String getVersion();
            @Override public native boolean isReady();
        }
    }
}
