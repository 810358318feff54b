/*
 * Holds one comment record, with its author and its content, as three nested Parcelable types so
 * it can be passed between Android components in a Parcel. Each writeToParcel writes fields in a
 * fixed order, and the matching protected Parcel constructor reads them back in that same order;
 * each CREATOR hands an incoming Parcel to that constructor. The outer object nests member and
 * content with writeParcelable, and ContentEntity nests vote the same way. Any added or moved
 * field must change the write sequence and the read sequence together.
 */
package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class UpperCommentParentInfo implements Parcelable {

    public long rpid;
    public long oid;
    public long type;
    public long mid;
    public long root;
    public long parent;
    public long count;
    public long rcount;
    public long floor;
    public long state;
    public long attr;
    public String ctime;
    public long like;
    public long action;
    public MemberEntity member;
    public ContentEntity content;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, so the order here must match the Parcel constructor
     * exactly. Swapping two writes silently shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rpid);
        dest.writeLong(this.oid);
        dest.writeLong(this.type);
        dest.writeLong(this.mid);
        dest.writeLong(this.root);
        dest.writeLong(this.parent);
        dest.writeLong(this.count);
        dest.writeLong(this.rcount);
        dest.writeLong(this.floor);
        dest.writeLong(this.state);
        dest.writeLong(this.attr);
        // ctime is the only String at this level; writeString accepts null and readString returns
        // it as null.
        dest.writeString(this.ctime);
        dest.writeLong(this.like);
        dest.writeLong(this.action);
        // Null member or content is allowed: writeParcelable writes a null marker, and the reading
        // side gets null back.
        dest.writeParcelable(this.member, flags);
        dest.writeParcelable(this.content, flags);
    }

    /**
     * Leaves every long at 0 and every reference null until the fields are set.
     */
    public UpperCommentParentInfo() {
    }

    /**
     * Called by CREATOR; it reads in exactly the order writeToParcel wrote.
     */
    protected UpperCommentParentInfo(Parcel in) {
        this.rpid = in.readLong();
        this.oid = in.readLong();
        this.type = in.readLong();
        this.mid = in.readLong();
        this.root = in.readLong();
        this.parent = in.readLong();
        this.count = in.readLong();
        this.rcount = in.readLong();
        this.floor = in.readLong();
        this.state = in.readLong();
        this.attr = in.readLong();
        this.ctime = in.readString();
        this.like = in.readLong();
        this.action = in.readLong();
        // The nested class's loader lets the class name stored by writeParcelable be resolved when
        // the object is rebuilt.
        this.member = in.readParcelable(MemberEntity.class.getClassLoader());
        this.content = in.readParcelable(ContentEntity.class.getClassLoader());
    }

    /**
     * Android finds this by the public static field name CREATOR; newArray supplies typed arrays
     * when a list of these is unparceled.
     */
    public static final Parcelable.Creator<UpperCommentParentInfo> CREATOR = new Parcelable.Creator<UpperCommentParentInfo>() {
        @Override
        public UpperCommentParentInfo createFromParcel(Parcel source) {
            return new UpperCommentParentInfo(source);
        }

        @Override
        public UpperCommentParentInfo[] newArray(int size) {
            return new UpperCommentParentInfo[size];
        }
    };

    /**
     * Author details, parceled as one long followed by six strings, in declaration order.
     */
    @Keep
    public static class MemberEntity implements Parcelable {

        public long mid;
        public String uname;
        public String sex;
        public String sign;
        public String avatar;
        public String rank;
        public String DisplayRank;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.mid);
            dest.writeString(this.uname);
            dest.writeString(this.sex);
            dest.writeString(this.sign);
            dest.writeString(this.avatar);
            dest.writeString(this.rank);
            dest.writeString(this.DisplayRank);
        }

        public MemberEntity() {
        }

        protected MemberEntity(Parcel in) {
            this.mid = in.readLong();
            this.uname = in.readString();
            this.sex = in.readString();
            this.sign = in.readString();
            this.avatar = in.readString();
            this.rank = in.readString();
            this.DisplayRank = in.readString();
        }

        public static final Parcelable.Creator<MemberEntity> CREATOR = new Parcelable.Creator<MemberEntity>() {
            @Override
            public MemberEntity createFromParcel(Parcel source) {
                return new MemberEntity(source);
            }

            @Override
            public MemberEntity[] newArray(int size) {
                return new MemberEntity[size];
            }
        };
    }

    /**
     * Text body and posting details. plat is the only int, so it must stay paired as writeInt with
     * readInt; mixing int and long calls would misread every value that follows.
     */
    @Keep
    public static class ContentEntity implements Parcelable {

        public String message;
        public long ipi;
        public int plat;
        public String device;
        public CommentVoteEntity vote;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.message);
            dest.writeLong(this.ipi);
            dest.writeInt(this.plat);
            dest.writeString(this.device);
            // vote may be null and then comes back as null.
            dest.writeParcelable(this.vote, flags);
        }

        public ContentEntity() {
        }

        protected ContentEntity(Parcel in) {
            this.message = in.readString();
            this.ipi = in.readLong();
            this.plat = in.readInt();
            this.device = in.readString();
            this.vote = in.readParcelable(CommentVoteEntity.class.getClassLoader());
        }

        public static final Parcelable.Creator<ContentEntity> CREATOR = new Parcelable.Creator<ContentEntity>() {
            @Override
            public ContentEntity createFromParcel(Parcel source) {
                return new ContentEntity(source);
            }

            @Override
            public ContentEntity[] newArray(int size) {
                return new ContentEntity[size];
            }
        };
    }
}
