/*
 * Defines the Binder callback contract a download service uses to report changes back to clients:
 * for one DownloadInfo, for a list of them, or for a list of strings. It follows the same pattern
 * as IDowloadInterface. asInterface gives the local listener in the same process or a proxy
 * otherwise, the proxy marshals the action and payload under a transaction code, and the stub's
 * onTransact unmarshals them in the same order and calls the client's implementation. All three
 * callbacks are synchronous, so a service calling one blocks until the client's method returns.
 */
package com.bilibili.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bilibili.game.service.bean.DownloadInfo;

import java.util.List;

/**
 * The descriptor string must match across attachInterface, queryLocalInterface,
 * writeInterfaceToken and enforceInterface.
 */
public interface IDownloadListener extends IInterface {
    void onInfoChanged(int action,DownloadInfo bean) throws android.os.RemoteException;
    void onInfosChanged(int action,java.util.List<DownloadInfo> beans) throws android.os.RemoteException;
    /**
     * Carries plain strings instead of DownloadInfo objects; the stub rebuilds them with
     * createStringArrayList.
     */
    void onInfosChange(int action,java.util.List<String> pkgs) throws android.os.RemoteException;


    //抽象内部类，供外部的程序实现
    public abstract class IDownloadListenerStub extends Binder implements  IDownloadListener{

        //将这个接口对象关联到具体的实现类上
        public IDownloadListenerStub()
        {
            this.attachInterface(this, "com.bilibili.game.IDownloadListener");
        }

        //实现远程调用中，asInterface方法返回
        public static IDownloadListener asInterface(IBinder binder)
        {
            // A null binder gives null rather than a proxy.
            if(binder == null)
            {
                return null;
            }
            //查询同一进程内的本地实现
            IInterface iInterface = binder.queryLocalInterface("com.bilibili.game.IDownloadListener");
            // A local object under this descriptor that is not an IDownloadListener is wrapped in
            // a proxy instead of being cast.
            if(iInterface!=null&&(iInterface instanceof IDownloadListener))
            {
                //iInterface是IDownloadListener对象的本地实现
                return (IDownloadListener)iInterface;
            }
            // 跨进程时返回IDownloadListener对象的远程代理
            return new IDownloadListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        //函数的执行过程
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
            // Every case reads the token, then the action int, then the payload, in the order the
            // proxy wrote them; enforceInterface throws SecurityException on a token mismatch.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.bilibili.game.IDownloadListener");
                    return true;
                }
                case TRANSACTION_onInfoChanged: {
                    data.enforceInterface("com.bilibili.game.IDownloadListener");
                    int  action =  data.readInt();

                    com.bilibili.game.service.bean.DownloadInfo downloadInfo;
                    // Nonzero means a DownloadInfo follows and is rebuilt with its CREATOR; 0
                    // means null was sent.
                    if (data.readInt()!=0) {
                        downloadInfo = com.bilibili.game.service.bean.DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        downloadInfo = null;
                    }
                    this.onInfoChanged(action,downloadInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInfosChanged: {
                    data.enforceInterface("com.bilibili.game.IDownloadListener");
                    int  action =  data.readInt();
                    // Rebuilds each element through DownloadInfo.CREATOR; a list written as null
                    // arrives as null.
                    java.util.List<DownloadInfo> bean = data.createTypedArrayList(DownloadInfo.CREATOR);
                    this.onInfosChanged(action,bean);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onInfosChange: {
                    data.enforceInterface("com.bilibili.game.IDownloadListener");
                    int  action =  data.readInt();
                    java.util.List<java.lang.String> packageList = data.createStringArrayList();
                    this.onInfosChange(action,packageList);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder.onTransact, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the listener is in another process. Each call recycles both parcels in
         * finally, and readException rethrows any exception the client side wrote into the reply.
         */
        private static class IDownloadListenerProxy implements IDownloadListener{
            private IBinder binder;
            IDownloadListenerProxy(IBinder iBinder){
                binder = iBinder;
            }
            @Override
            public android.os.IBinder asBinder()
            {
                return binder;
            }


            @Override
            public void onInfoChanged(int action,DownloadInfo downloadInfo) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bilibili.game.IDownloadListener");
                    data.writeInt(action);
                    if (downloadInfo!= null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onInfoChanged,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInfosChanged(int action,List<DownloadInfo> downloadInfos) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bilibili.game.IDownloadListener");
                    data.writeInt(action);
                    // writeTypedList writes each element through its writeToParcel, matching
                    // createTypedArrayList in the stub.
                    data.writeTypedList(downloadInfos);
                    binder.transact(TRANSACTION_onInfosChanged,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInfosChange(int action, List<String> packageList) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bilibili.game.IDownloadListener");
                    data.writeInt(action);
                    data.writeStringList(packageList);
                    binder.transact(TRANSACTION_onInfosChange,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }


        /**
         * Codes count up from FIRST_CALL_TRANSACTION and are shared by stub and proxy, so both
         * ends must be built with the same values.
         */
        static final int INTERFACE_TRANSACTION        = IBinder.INTERFACE_TRANSACTION;//1598968902
        static final int TRANSACTION_onInfoChanged   = FIRST_CALL_TRANSACTION + 0;//1
        static final int TRANSACTION_onInfosChanged  = FIRST_CALL_TRANSACTION + 1;//2
        static final int TRANSACTION_onInfosChange   = FIRST_CALL_TRANSACTION + 2;//3
    }
}
