/*
 * Holds one comment that fastjson parses from keys such as ctime, like and rpid, together with its
 * author (Member), its body (Content) and nested replies, and carries it between Android
 * components through Parcelable. Null-safe getters read author and message fields and return an
 * empty string or 0 when the nested object is missing. The pinned flag is a private int that
 * hasTop writes and isTop reads together with the state field. The private Parcel constructor has
 * to read fields in exactly the order writeToParcel writes them.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.BiliLevelInfo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ClipBiliComment implements Parcelable {
    @JSONField(name = "ctime")
    public long mPubTimeMs;
    @JSONField(name = "like")
    public int mRatingCount;
    @JSONField(name = "hate")
    public int mHateCount;
    @JSONField(name = "action")
    public boolean isParised;
    @JSONField(name = "root")
    public long mRootId;
    @JSONField(name = "parent")
    public long mParentId;
    @JSONField(name = "mid")
    public long mMid;
    @JSONField(name = "oid")
    public long mOid;
    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "rpid")
    public long mRpId;
    @JSONField(name = "count")
    public int mTotalReplyCount;
    @JSONField(name = "rcount")
    public int mActualReplyCount;
    @JSONField(name = "floor")
    public int mFloor;
    @JSONField(name = "state")
    public int mState;
    /**
     * Nested replies use this same type, so fastjson parses them recursively.
     */
    @JSONField(name = "replies")
    public List<ClipBiliComment> mReply;
    @JSONField(name = "member")
    public Member mMember;
    @JSONField(name = "content")
    public Content mContent;

    /**
     * 0: pinned to top, -1: not pinned
     */
    private int isTop = -1;

    /**
     * Excluded from JSON in both directions and not written to the Parcel either, so it starts out
     * false after parsing or unparcelling.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isPending;

    /**
     * Like isPending, this is local state only and is neither serialized nor parcelled.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isAlreadyAdd;

    /**
     * Returns an empty string only when the member is missing; if the member exists but had no
     * uname key, the result is still null.
     */
    public String getNickName() {
        return mMember == null ? "" : mMember.uname;
    }

    public String getGender() {
        return mMember == null ? "" : mMember.sex;
    }

    public String getFace() {
        return mMember == null ? "" : mMember.avatar;
    }

    public String getMsg() {
        return mContent == null ? "" : mContent.message;
    }

    public String getOfficialVerify() {
        return "";
    }

    /**
     * Checks both nesting levels, so a missing member or missing level info each yield level 0
     * instead of a null dereference.
     */
    public int getCurrentLevel() {
        if (mMember == null) {
            return 0;
        }

        if (mMember.levelInfo == null) {
            return 0;
        }

        return mMember.levelInfo.currentLevel;
    }

    /**
     * True when the flag is 0 or the state equals 7, so a comment with state 7 still reports
     * pinned after hasTop(false).
     */
    public boolean isTop() {
        return isTop == 0 || mState == 7;
    }

    /**
     * Stores only 0 or -1, matching the two values the field's comment documents.
     */
    public void hasTop(boolean top) {
        isTop = top ? 0 : -1;
    }

    /**
     * Comment body and metadata; members is parcelled as a list of Member objects.
     */
    public static class Content implements Parcelable {
        @JSONField(name = "message")
        public String message;
        @JSONField(name = "ip")
        public String ip;
        @JSONField(name = "device")
        public String device;
        @JSONField(name = "version")
        public String version;
        @JSONField(name = "plat")
        public int plat;
        @JSONField(name = "members")
        public ArrayList<Member> members;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.message);
            dest.writeString(this.ip);
            dest.writeString(this.device);
            dest.writeString(this.version);
            dest.writeInt(this.plat);
            // writeList records each Parcelable element with its class, which is why the
            // constructor passes Member's class loader to readArrayList.
            dest.writeList(this.members);
        }

        public Content() {
        }

        /**
         * Reads in the same order writeToParcel writes: four strings, the int, then the list.
         */
        private Content(Parcel in) {
            this.message = in.readString();
            this.ip = in.readString();
            this.device = in.readString();
            this.version = in.readString();
            this.plat = in.readInt();
            this.members = in.readArrayList(Member.class.getClassLoader());
        }

        public static final Creator<Content> CREATOR = new Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel source) {
                return new Content(source);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }

    /**
     * Comment author data; the level info is nested as its own Parcelable.
     */
    public static class Member implements Parcelable {
        @JSONField(name = "mid")
        public String mid;
        @JSONField(name = "avatar")
        public String avatar;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "sex")
        public String sex;
        @JSONField(name = "sign")
        public String sign;
        @JSONField(name = "rank")
        public String rank;
        @JSONField(name = "level_info")
        public BiliLevelInfo levelInfo;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mid);
            dest.writeString(this.avatar);
            dest.writeString(this.uname);
            dest.writeString(this.sex);
            dest.writeString(this.sign);
            dest.writeString(this.rank);
            dest.writeParcelable(this.levelInfo, 0);
        }

        public Member() {
        }

        private Member(Parcel in) {
            this.mid = in.readString();
            this.avatar = in.readString();
            this.uname = in.readString();
            this.sex = in.readString();
            this.sign = in.readString();
            this.rank = in.readString();
            // readParcelable needs BiliLevelInfo's class loader to find that type's CREATOR.
            this.levelInfo = in.readParcelable(BiliLevelInfo.class.getClassLoader());
        }

        public static final Creator<Member> CREATOR = new Creator<Member>() {
            @Override
            public Member createFromParcel(Parcel source) {
                return new Member(source);
            }

            @Override
            public Member[] newArray(int size) {
                return new Member[size];
            }
        };
    }

    @Override
    public String toString() {
        return "ClipBiliComment{" +
                ", mMid=" + mMid +
                ", mFloor=" + mFloor +
                ", mRpId=" + mRpId +
                ", mRatingCount=" + mRatingCount +
                ", mActualReplyCount=" + mActualReplyCount +
                ", mReply=" + mReply +
                ", mPubTimeMs=" + mPubTimeMs +
                '}';
    }

    public ClipBiliComment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract with the private constructor, so adding or moving a
     * field means changing both in the same way. isTop is included so pinned state survives a
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mMid);
        dest.writeLong(this.mOid);
        dest.writeInt(this.mType);
        dest.writeLong(this.mRpId);
        dest.writeLong(this.mRootId);
        dest.writeLong(this.mParentId);
        dest.writeInt(this.mTotalReplyCount);
        dest.writeInt(this.mActualReplyCount);
        dest.writeInt(this.mFloor);
        dest.writeInt(this.mState);
        dest.writeInt(this.mRatingCount);
        dest.writeInt(this.mHateCount);
        // The boolean is written as 1 or 0, and the constructor treats any positive value as true.
        dest.writeInt(this.isParised ? 1 : 0);
        dest.writeLong(this.mPubTimeMs);
        // writeParcelable writes a null marker for a missing member or content and readParcelable
        // returns null for it, which the getters already handle.
        dest.writeParcelable(this.mMember, 0);
        dest.writeParcelable(this.mContent, 0);
        dest.writeInt(this.isTop);
    }

    /**
     * Mirrors writeToParcel field for field: six longs and ints of ids and counts, the rating
     * fields, the flag, the time, both nested objects, then isTop.
     */
    private ClipBiliComment(Parcel in) {
        this.mMid = in.readLong();
        this.mOid = in.readLong();
        this.mType = in.readInt();
        this.mRpId = in.readLong();
        this.mRootId = in.readLong();
        this.mParentId = in.readLong();
        this.mTotalReplyCount = in.readInt();
        this.mActualReplyCount = in.readInt();
        this.mFloor = in.readInt();
        this.mState = in.readInt();
        this.mRatingCount = in.readInt();
        this.mHateCount = in.readInt();
        this.isParised = in.readInt() > 0;
        this.mPubTimeMs = in.readLong();
        this.mMember = in.readParcelable(Member.class.getClassLoader());
        this.mContent = in.readParcelable(Content.class.getClassLoader());
        this.isTop = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR in order to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ClipBiliComment> CREATOR = new Parcelable.Creator<ClipBiliComment>() {
        @Override
        public ClipBiliComment createFromParcel(Parcel source) {
            return new ClipBiliComment(source);
        }

        @Override
        public ClipBiliComment[] newArray(int size) {
            return new ClipBiliComment[size];
        }
    };
}
