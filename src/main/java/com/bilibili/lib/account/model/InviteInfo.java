/*
 * Holds invite reminder state, mapped from the JSON keys invite_remind and display through its
 * annotated accessors, and sent between components as a Parcelable.
 */
package com.bilibili.lib.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class InviteInfo implements Parcelable{

    private int invite_remind;
    private boolean display;

    @JSONField(name = "invite_remind")
    public int getInvite_remind() {
        return invite_remind;
    }

    @JSONField(name = "invite_remind")
    public void setInvite_remind(int invite_remind) {
        this.invite_remind = invite_remind;
    }

    @JSONField(name = "display")
    public boolean isDisplay() {
        return display;
    }

    @JSONField(name = "display")
    public void setDisplay(boolean display) {
        this.display = display;
    }

    protected InviteInfo(Parcel in){
        invite_remind = in.readInt();
        // Any nonzero byte reads as true, matching writeToParcel's 1 for true and 0 for false.
        display = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, int then byte, must match the reads in the Parcel constructor.
        dest.writeInt(this.invite_remind);
        dest.writeByte((byte) (this.display ? 1 : 0));
    }

    /**
     * Leaves invite_remind at 0 and display false until the setters run.
     */
    public InviteInfo(){
    }

    public static final Creator<InviteInfo> CREATOR = new Creator<InviteInfo>() {
        @Override
        public InviteInfo createFromParcel(Parcel in) {
            return new InviteInfo(in);
        }

        @Override
        public InviteInfo[] newArray(int size) {
            return new InviteInfo[size];
        }
    };
}
