/*
 * Holds a chat input draft, the input text plus the @ events in it, made Parcelable so it can be
 * saved and restored.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bplus.im.business.event.AtEvent;

import java.util.ArrayList;

public class DraftInfo implements Parcelable {

    public final String text;//输入框文字

    public final ArrayList<AtEvent> atList;//当前@事件列表

    /**
     * Stores the list reference as given, so later changes by the caller show through in the
     * draft.
     */
    public DraftInfo(String text, ArrayList<AtEvent> atList) {
        this.text = text;
        this.atList = atList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // The constructor reads the list back with AtEvent.CREATOR in this same position after the
        // text, so both sides must stay in step.
        dest.writeTypedList(this.atList);
    }

    protected DraftInfo(Parcel in) {
        this.text = in.readString();
        this.atList = in.createTypedArrayList(AtEvent.CREATOR);
    }

    public static final Parcelable.Creator<DraftInfo> CREATOR = new Parcelable.Creator<DraftInfo>() {
        @Override
        public DraftInfo createFromParcel(Parcel source) {
            return new DraftInfo(source);
        }

        @Override
        public DraftInfo[] newArray(int size) {
            return new DraftInfo[size];
        }
    };
}
