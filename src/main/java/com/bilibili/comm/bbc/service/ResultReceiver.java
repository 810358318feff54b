/*
 * Parcelable result callback that can be passed to another process. A local instance lazily
 * creates a ReceiverStub and writes its binder into the parcel. The instance read back on the
 * other side wraps that binder through IResultReceiver.Stub.asInterface. Results that reach the
 * stub end in onReceiveResult.
 */
package com.bilibili.comm.bbc.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    @Nullable
    final Handler handler;
    @Nullable
    private volatile IResultReceiver receiver;
    /**
     * True for instances built with a Handler, false for instances read from a parcel.
     */
    final boolean isLocal;

    public ResultReceiver(@Nullable Handler handler) {
        this.isLocal = true;
        this.handler = handler;
    }

    IResultReceiver getReceiver() {
        // Double-checked creation: receiver is volatile, so the outer check skips locking once it
        // is set, and the inner check keeps two threads from building two stubs.
        if (this.receiver == null) {
            synchronized (this) {
                if (this.receiver == null) {
                    this.receiver = new ReceiverStub();
                }
            }
        }

        return this.receiver;
    }

    /**
     * Subclass hook; it does nothing by default.
     */
    protected void onReceiveResult(int resultCode, @Nullable Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Locks like getReceiver, so the parcel always carries the single stub. For an instance
        // read from a parcel, receiver is the remote proxy, and its binder is written back as is.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }

            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        ReceiverStub() {
        }

        public void send(int resultCode, Bundle resultData) {
            // With a Handler, the result is posted to that handler's thread; without one, it runs
            // on the calling binder thread.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        @Nullable
        final Bundle resultData;

        ResultRunnable(int resultCode, @Nullable Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    private ResultReceiver(Parcel parcel) {
        this.isLocal = false;
        this.handler = null;
        // Wraps the sender's binder. handler stays null, so this instance never posts results
        // itself.
        this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }
}
