/*
 * Mirrors an MssItem protobuf record (peer id, chat type, sequence number, timestamp) as a
 * Parcelable local model and converts between the two forms. The MssItem constructor,
 * toLocalModel, toLocalList and the Func1 returned by rxConverToLocalModelFunction copy the four
 * fields out of an MssItem. toMss, toMssList and the Func1 returned by rxConverToMssFunction
 * rebuild an MssItem through its Builder. The Func1 forms fit RxJava operators such as map, and
 * Parcel writes and reads share one field order.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bplus.im.protobuf.MssItem;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class ConversationMssModel implements Parcelable {
    /**
     * These are the values for type, but the constructors copy any int without checking it against
     * them.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_GROUP = 1;

    public long peerid;
    /*
     0-单聊 1-群聊
     */
    public int type;
    public long seqno;
    public long ts;

    public ConversationMssModel(long peerid, int type, long seqno, long ts) {
        this.peerid = peerid;
        this.type = type;
        this.seqno = seqno;
        this.ts = ts;
    }

    public ConversationMssModel(MssItem mssItem) {
        this.peerid = mssItem.peerid;
        this.type = mssItem.type;
        this.seqno = mssItem.seqno;
        this.ts = mssItem.ts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.peerid);
        dest.writeInt(this.type);
        dest.writeLong(this.seqno);
        dest.writeLong(this.ts);
    }

    /**
     * Leaves every field at 0, so type reads as TYPE_USER.
     */
    public ConversationMssModel() {
    }

    protected ConversationMssModel(Parcel in) {
        this.peerid = in.readLong();
        this.type = in.readInt();
        this.seqno = in.readLong();
        this.ts = in.readLong();
    }

    public static final Creator<ConversationMssModel> CREATOR = new Creator<ConversationMssModel>() {
        @Override
        public ConversationMssModel createFromParcel(Parcel source) {
            return new ConversationMssModel(source);
        }

        @Override
        public ConversationMssModel[] newArray(int size) {
            return new ConversationMssModel[size];
        }
    };

    public static MssItem toMss(ConversationMssModel model) {
        return new MssItem.Builder().ts(model.ts)
                .type(model.type)
                .peerid(model.peerid)
                .seqno(model.seqno).build();
    }

    public static ConversationMssModel toLocalModel(MssItem mssItem) {
        return new ConversationMssModel(mssItem);
    }

    /**
     * Builds a new list in the input's order; an empty input gives an empty list, while a null one
     * throws NullPointerException when the loop starts.
     */
    public static ArrayList<MssItem> toMssList(List<ConversationMssModel> list) {
        ArrayList<MssItem> retList = new ArrayList<>();

        for (ConversationMssModel model : list) {
            retList.add(toMss(model));
        }

        return retList;
    }

    public static ArrayList<ConversationMssModel> toLocalList(List<MssItem> list) {
        ArrayList<ConversationMssModel> retList = new ArrayList<>();

        for (MssItem mssItem : list) {
            retList.add(new ConversationMssModel(mssItem));
        }

        return retList;
    }

    /**
     * Each call returns a new stateless Func1 that only delegates to toMss.
     */
    public static Func1<ConversationMssModel, MssItem> rxConverToMssFunction() {
        return new Func1<ConversationMssModel, MssItem>() {
            @Override
            public MssItem call(ConversationMssModel conversationMssModel) {
                return toMss(conversationMssModel);
            }

        };
    }

    public static Func1<MssItem, ConversationMssModel> rxConverToLocalModelFunction() {
        return new Func1<MssItem, ConversationMssModel>() {
            @Override
            public ConversationMssModel call(MssItem mssItem) {
                return toLocalModel(mssItem);
            }

        };
    }
}
