/*
 * Carries a message code plus the pid and uid of the process that made it, and travels between
 * processes as a Parcelable. create is the only public way to build one, and it stamps the current
 * process's ids. The receiver in MessageHandler compares those ids to decide whether to deliver
 * the message.
 */
package com.bilibili.lib.account.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.support.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.GROUP_ID})
public class PassportMessage implements Parcelable {
    public static final Creator<PassportMessage> CREATOR =
        new Creator<PassportMessage>() {
            @Override
            public PassportMessage createFromParcel(Parcel source) {
                return new PassportMessage(source);
            }

            @Override
            public PassportMessage[] newArray(int size) {
                return new PassportMessage[size];
            }
        };
    public final int what;
    public final int pid;
    public final int uid;

    private PassportMessage(int what, int pid, int uid) {
        this.what = what;
        this.pid = pid;
        this.uid = uid;
    }

    private PassportMessage(Parcel parcel) {
        // Reads what, pid, uid in the order writeToParcel writes them; Java evaluates arguments
        // left to right, so changing either order swaps fields silently.
        this(parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.what);
        dest.writeInt(this.pid);
        dest.writeInt(this.uid);
    }

    public int describeContents() {
        return 0;
    }

    public static PassportMessage create(int what) {
        // Both ids come from the calling process, e.g. a message made in pid 1234 is later skipped
        // by that same process's receiver.
        return new PassportMessage(what, Process.myPid(), Process.myUid());
    }

    public String toString() {
        return "PassportMessage{what=" + this.what + ", pid=" + this.pid + ", uid=" + this.uid + '}';
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof PassportMessage)) {
            return false;
        } else {
            PassportMessage that = (PassportMessage)o;
            // Two messages are equal only when the code, pid and uid all match, so the same code
            // sent from two processes compares unequal.
            return this.what == that.what && this.pid == that.pid && this.uid
                == that.uid;
        }
    }
}
