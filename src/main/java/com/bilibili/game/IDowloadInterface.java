/*
 * Defines the Binder contract through which clients drive downloads in a service and register
 * IDownloadListener callbacks. asInterface turns a binder into an IDowloadInterface: the service
 * object itself when it lives in the same process, or a proxy otherwise. The proxy writes the
 * interface token and arguments into a Parcel under one transaction code per method. The stub's
 * onTransact reads them back in the same order and calls the abstract method the service
 * implements. Every method except batchActionDownload waits for a reply.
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
 * The descriptor string must be identical in attachInterface, queryLocalInterface,
 * writeInterfaceToken and enforceInterface; otherwise local lookup fails and incoming calls are
 * rejected.
 */
public interface IDowloadInterface extends IInterface {
    void actionDonwload(int action,int gameId,String apkFile) throws android.os.RemoteException;

    /**
     * One-way call: the caller does not wait, and no exception from the service comes back.
     */
    void batchActionDownload(int action,int gameId,java.util.List<String> list) throws android.os.RemoteException;

    void actionDonwloadInfo(int action,int gameId,com.bilibili.game.service.bean.DownloadInfo downloadFile) throws android.os.RemoteException;

    /**
     * The listener travels as its binder; the service side gets it back through
     * IDownloadListenerStub.asInterface, which yields a proxy when the listener lives in another
     * process.
     */
    void register(IDownloadListener listener) throws android.os.RemoteException;

    void unRegister(IDownloadListener listener) throws android.os.RemoteException;

     //抽象内部类，供外部的程序实现
 public abstract class IDowloadInterfaceStub extends Binder implements  IDowloadInterface{

     //将这个接口对象关联到具体的实现类上
     public IDowloadInterfaceStub()
     {
         // Registering this object under its descriptor lets queryLocalInterface return it to
         // same-process callers, so their calls skip parceling.
         this.attachInterface(this, "com.bilibili.game.IDowloadInterface");
     }

     //实现远程调用中，asInterface方法返回
     public static IDowloadInterface asInterface(IBinder binder)
     {
         // A null binder gives null rather than a proxy.
         if(binder == null)
         {
             return null;
         }
         //查询同一进程内的本地实现
         IInterface iInterface = binder.queryLocalInterface("com.bilibili.game.IDowloadInterface");
         // A local object under this descriptor that does not implement the interface is wrapped
         // in a proxy instead of being cast.
         if(iInterface!=null&&(iInterface instanceof  IDowloadInterface))
         {
             //iInterface是IDowloadInterface对象的本地实现
             return (IDowloadInterface)iInterface;
         }
         // 跨进程时返回IDowloadInterface对象的远程代理
         return new IDowloadInterfaceProxy(binder);
     }

     @Override
     public IBinder asBinder() {
         return this;
     }

     //函数的执行过程
     @Override
     public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{
         // Each case must read fields in exactly the order the matching proxy method wrote them.
         // enforceInterface first checks the token the proxy wrote and throws SecurityException on
         // a mismatch.
         switch (code) {
             // Answers the framework's descriptor query, so nothing is read from data.
             case INTERFACE_TRANSACTION: {
                 reply.writeString("com.bilibili.game.IDowloadInterface");
                 return true;
             }

             case TRANSACTION_actionDonwload: {
                 data.enforceInterface("com.bilibili.game.IDowloadInterface");
                 int  action =  data.readInt();
                 int gameId = data.readInt();
                 String apkFile = data.readString();

                 this.actionDonwload(action,gameId,apkFile);
                 reply.writeNoException();
                 return true;
             }
             case TRANSACTION_batchActionDownload: {
                 data.enforceInterface("com.bilibili.game.IDowloadInterface");
                 int action = data.readInt();
                 int gameId = data.readInt();
                 // No writeNoException here, because the proxy sends this code with FLAG_ONEWAY
                 // and no reply parcel.
                 java.util.List<java.lang.String> fileList = data.createStringArrayList();
                 this.batchActionDownload(action,gameId,fileList);
                 return true;
             }

             case TRANSACTION_actionDonwloadInfo: {
                 data.enforceInterface("com.bilibili.game.IDowloadInterface");
                 int  action =  data.readInt();
                 int gameId = data.readInt();
                 com.bilibili.game.service.bean.DownloadInfo downloadInfo;
                 // A leading int says whether a DownloadInfo follows: nonzero means it is rebuilt
                 // with DownloadInfo.CREATOR, and 0 means null was sent.
                 if (data.readInt()!=0) {
                     downloadInfo = com.bilibili.game.service.bean.DownloadInfo.CREATOR.createFromParcel(data);
                 } else {
                     downloadInfo = null;
                 }
                 this.actionDonwloadInfo(action,gameId,downloadInfo);
                 reply.writeNoException();
                 return true;
             }
             case TRANSACTION_register: {
                 data.enforceInterface("com.bilibili.game.IDowloadInterface");
                 com.bilibili.game.IDownloadListener downloadListener;
                 // A null binder in the parcel reaches register as a null listener.
                 downloadListener = com.bilibili.game.IDownloadListener.IDownloadListenerStub.asInterface(data.readStrongBinder());
                 this.register(downloadListener);
                 reply.writeNoException();
                 return true;
             }
             case TRANSACTION_unRegister: {
                 data.enforceInterface("com.bilibili.game.IDowloadInterface");
                 com.bilibili.game.IDownloadListener downloadListener;
                 downloadListener = com.bilibili.game.IDownloadListener.IDownloadListenerStub.asInterface(data.readStrongBinder());
                 this.unRegister(downloadListener);
                 reply.writeNoException();
                 return true;
             }

         }
         // Codes not handled above fall through to Binder.onTransact, which returns false for
         // codes it does not know.
         return super.onTransact(code, data, reply, flags);
     }

     /**
      * Used when the service is in another process. Each method obtains its parcels, recycles them
      * in finally even when transact throws, and reads the reply only after transact returns.
      */
     private static class IDowloadInterfaceProxy implements IDowloadInterface{
            private IBinder binder;
             IDowloadInterfaceProxy(IBinder iBinder){
                 binder = iBinder;
             }
         @Override
         public android.os.IBinder asBinder()
         {
             return binder;
         }


         @Override
         public void actionDonwload(int action, int gameId, String apkFile) throws RemoteException {
             android.os.Parcel data = android.os.Parcel.obtain();
             android.os.Parcel reply = android.os.Parcel.obtain();
             try {
                 data.writeInterfaceToken("com.bilibili.game.IDowloadInterface");
                 data.writeInt(action);
                 data.writeInt(gameId);
                 data.writeString(apkFile);
                 binder.transact(TRANSACTION_actionDonwload,data,reply,0);
                 // readException rethrows an exception the service side wrote into the reply, and
                 // otherwise returns normally.
                 reply.readException();
             }finally {
                 reply.recycle();
                 data.recycle();
             }
         }

         @Override
         public void batchActionDownload(int action, int gameId, List<String> list) throws RemoteException {
             android.os.Parcel _data = android.os.Parcel.obtain();

             try {
                 _data.writeInterfaceToken("com.bilibili.game.IDowloadInterface");
                 _data.writeInt(action);
                 _data.writeInt(gameId);
                 _data.writeStringList(list);
                 // FLAG_ONEWAY returns once the transaction is queued, so no reply parcel is
                 // obtained and only the data parcel is recycled.
                 binder.transact(TRANSACTION_batchActionDownload, _data, null, android.os.IBinder.FLAG_ONEWAY);
             } finally {
                 _data.recycle();
             }
         }

         @Override
         public void actionDonwloadInfo(int action, int gameId, DownloadInfo downloadFile) throws RemoteException {

             android.os.Parcel data = android.os.Parcel.obtain();
             android.os.Parcel reply = android.os.Parcel.obtain();
             try {
                 data.writeInterfaceToken("com.bilibili.game.IDowloadInterface");
                 data.writeInt(action);
                 data.writeInt(gameId);
                 // Mirrors the flag read in onTransact: 1 followed by the DownloadInfo fields, or
                 // 0 for null.
                 if (downloadFile!= null) {
                     data.writeInt(1);
                     downloadFile.writeToParcel(data, 0);
                 } else {
                     data.writeInt(0);
                 }
                 binder.transact(TRANSACTION_actionDonwloadInfo, data, reply, 0);
                 reply.readException();
             } finally {
                 reply.recycle();
                 data.recycle();
             }
         }

         @Override
         public void register(IDownloadListener listener) throws RemoteException {

             android.os.Parcel data = android.os.Parcel.obtain();
             android.os.Parcel reply = android.os.Parcel.obtain();
             try {
                 data.writeInterfaceToken("com.bilibili.game.IDowloadInterface");
                 // A null listener is sent as a null binder.
                 data.writeStrongBinder((listener !=null)?listener.asBinder():null);
                 binder.transact(TRANSACTION_register, data, reply, 0);
                 reply.readException();
             } finally {
                 reply.recycle();
                 data.recycle();
             }
         }

         @Override
         public void unRegister(IDownloadListener listener) throws RemoteException {

             android.os.Parcel data = android.os.Parcel.obtain();
             android.os.Parcel reply = android.os.Parcel.obtain();
             try {
                 data.writeInterfaceToken("com.bilibili.game.IDowloadInterface");
                 data.writeStrongBinder((listener !=null)?listener.asBinder():null);
                 binder.transact(TRANSACTION_unRegister, data, reply, 0);
                 reply.readException();
             } finally {
                 reply.recycle();
                 data.recycle();
             }
         }
     }


     /**
      * Codes count up from FIRST_CALL_TRANSACTION and are shared by stub and proxy. Changing one
      * breaks calls between processes built with different values.
      */
     static final int INTERFACE_TRANSACTION        = IBinder.INTERFACE_TRANSACTION;//1598968902
     static final int TRANSACTION_actionDonwload   = FIRST_CALL_TRANSACTION + 0;//1
     static final int TRANSACTION_batchActionDownload   = FIRST_CALL_TRANSACTION + 1;//2
     static final int TRANSACTION_actionDonwloadInfo  = FIRST_CALL_TRANSACTION + 2;//3
     static final int TRANSACTION_register   = FIRST_CALL_TRANSACTION + 3;//4
     static final int TRANSACTION_unRegister   = FIRST_CALL_TRANSACTION + 4;//5
 }

}
