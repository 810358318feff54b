/*
 * Holds the vote attached to a vote comment and carries it between components as a Parcelable.
 * writeToParcel writes id, title, cnt and desc, and the Parcel constructor reads them back in that
 * same order. CREATOR sends framework calls to that constructor.
 */
package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class CommentVoteEntity implements Parcelable {

    public long id;
    public String title;
    public long cnt;
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.cnt);
        dest.writeString(this.desc);
    }

    public CommentVoteEntity() {
    }

    protected CommentVoteEntity(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.cnt = in.readLong();
        this.desc = in.readString();
    }

    /**
     * createFromParcel and newArray only forward to the readEntity and createArray helpers, which
     * build the entity from the Parcel or allocate an empty array of the given size.
     */
    public static final Creator<CommentVoteEntity> CREATOR = new Creator<CommentVoteEntity>() {
        public CommentVoteEntity readEntity(Parcel in) {
            return new CommentVoteEntity(in);
        }

        public CommentVoteEntity[] createArray(int size) {
            return new CommentVoteEntity[size];
        }

        @Override
        public CommentVoteEntity createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public CommentVoteEntity[] newArray(int size) {
            return createArray(size);
        }
    };
}
