/*
 * Holds a text-only post, parsed from JSON and also passed between Android components as a
 * Parcelable. The card parcels its user and then its item. Each nested bean writes and reads its
 * fields in one fixed order, so an added field must go into both writeToParcel and the Parcel
 * constructor at the same position. voteInfo is set through setVoteInfo but is not parcelled, so
 * it is lost when a card is rebuilt from a Parcel.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.CardDescHolder;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;

import java.util.List;

/**
 * 纯文字类型
 */
@Keep
public class TextCard extends CardDescHolder implements Parcelable {

    /**
     * Rebuilds a card through the Parcel constructor, which reads user and then item.
     */
    public static final Creator<TextCard> CREATOR = new Creator<TextCard>() {
        @Override
        public TextCard createFromParcel(Parcel source) {
            return new TextCard(source);
        }

        @Override
        public TextCard[] newArray(int size) {
            return new TextCard[size];
        }
    };

    @Keep
    public static class ItemBean implements Parcelable {
        public String content;

        @JSONField(name = "ctrl")
        public List<ControlIndex> ctrl;

        @JSONField(name = "timestamp")
        public long timeStamp;

        public long reply;

        @JSONField(name = "rp_id")
        public long rpId;

        public ItemBean() {
        }

        /**
         * Reads content, ctrl, timestamp, reply and rpId in the exact order writeToParcel writes
         * them. A mismatch would shift every later value. A null ctrl list written by
         * writeTypedList comes back as null.
         */
        protected ItemBean(Parcel in) {
            this.content = in.readString();
            this.ctrl = in.createTypedArrayList(ControlIndex.CREATOR);
            this.timeStamp = in.readLong();
            this.reply = in.readLong();
            this.rpId = in.readLong();
        }

        public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
            @Override
            public ItemBean createFromParcel(Parcel source) {
                return new ItemBean(source);
            }

            @Override
            public ItemBean[] newArray(int size) {
                return new ItemBean[size];
            }
        };

        /**
         * Null or empty text is ignored. A JSONException is reported through ErrorReporter2.report
         * and keeps the old list.
         */
        public void setCtrl(String ctrl) {
            if (!TextUtils.isEmpty(ctrl)) {
                try {
                    //noinspection unchecked
                    this.ctrl = JSON.parseArray(ctrl, ControlIndex.class);
                } catch (JSONException e) {
                    ErrorReporter2.report(e);
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            // Each ControlIndex is flattened through its own writeToParcel, and the read side
            // rebuilds the list with ControlIndex.CREATOR.
            dest.writeTypedList(this.ctrl);
            dest.writeLong(this.timeStamp);
            dest.writeLong(this.reply);
            dest.writeLong(this.rpId);
        }
    }

    @Keep
    public static class UserBean implements Parcelable {
        public long uid;
        @JSONField(name = "uname")
        public String name;
        public String face;

        public UserBean() {
        }

        /**
         * Reads uid, name and face in the same order writeToParcel writes them.
         */
        protected UserBean(Parcel in) {
            this.uid = in.readLong();
            this.name = in.readString();
            this.face = in.readString();
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.uid);
            dest.writeString(this.name);
            dest.writeString(this.face);
        }
    }

    public ItemBean item;
    public UserBean user;
    public VoteExtend voteInfo;

    public TextCard() {
    }

    public TextCard(UserBean user, ItemBean item) {
        this.user = user;
        this.item = item;
    }

    /**
     * Each class's own loader is used, and a null user or item written by writeParcelable comes
     * back as null.
     */
    protected TextCard(Parcel in) {
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.item = in.readParcelable(ItemBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor: user first, then item. voteInfo
        // is not written.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.item, flags);
    }

    @Override
    public CardDesc getCardDesc() {
        // Null when there is no item; otherwise the content paired with its ctrl list.
        return item != null ? new CardDesc(item.content, item.ctrl) : null;
    }

    public void setVoteInfo(VoteExtend info) {
        this.voteInfo = info;
    }
}
