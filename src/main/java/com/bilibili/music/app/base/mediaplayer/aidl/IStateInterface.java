/*
 * Defines a binder interface for sharing playback and foreground state across processes. Stub
 * takes each incoming transaction code, checks the interface token, calls the matching abstract
 * method and writes any result into the reply parcel. Booleans travel as ints, where nonzero means
 * true. Each transaction code is an offset from FIRST_CALL_TRANSACTION, so the order of these
 * constants is the wire protocol that the calling side must match.
 */
package com.bilibili.music.app.base.mediaplayer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStateInterface extends IInterface {

    abstract class Stub extends Binder implements IStateInterface {
        /**
         * Attaching with DESCRIPTOR lets queryLocalInterface hand this object straight to callers
         * in the same process, so those calls skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A descriptor query is answered without enforceInterface, because the caller is
                // asking which interface this binder is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setIsPlaying: {
                    // enforceInterface throws SecurityException when the caller's token is not
                    // DESCRIPTOR, so a mismatched proxy fails before any state changes.
                    data.enforceInterface(DESCRIPTOR);
                    setIsPlaying(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    stopPlaying();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setIsMainAppForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments must be read in the order the sender wrote them: the int uid
                    // first, then the flag as an int.
                    int p0;
                    p0 = data.readInt();
                    boolean p1;
                    p1 = 0 != data.readInt();
                    setIsMainAppForeground(
                            p0, p1
                    );
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isMainAppForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isMainAppForeground();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void setIsPlaying(boolean isPlaying) throws RemoteException;

    void stopPlaying() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void setIsMainAppForeground(int uid, boolean isForeground) throws RemoteException;

    boolean isMainAppForeground() throws RemoteException;

    String DESCRIPTOR = "com.bilibili.music.app.base.mediaplayer.aidl.IStateInterface";

    /**
     * Codes are assigned by position, so inserting a method in the middle would shift every later
     * code and break peers that use this numbering.
     */
    int TRANSACTION_setIsPlaying = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_stopPlaying = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_setIsMainAppForeground = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_isMainAppForeground = IBinder.FIRST_CALL_TRANSACTION + 4;

}
