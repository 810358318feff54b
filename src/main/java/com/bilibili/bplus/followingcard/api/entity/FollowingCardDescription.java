/*
 * Carries a card's metadata: author uid, business id rid, type and original type,
 * view/repost/comment/like counters, like state, dynamic ids, timestamp, and topic and recommend
 * info, filled by fastjson using the names in the annotations. acl is a bit set read by the
 * isForbid checks. The Parcel form copies only the numeric fields, in a fixed order, so profile,
 * trace and topic strings, recommend info, deal info and specType are lost across a parcel.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class FollowingCardDescription implements Parcelable {
    /**
     * acl bits: bit 0 forbids comments, bit 1 reposts, bit 2 display. For example, acl 5 forbids
     * comments and display but allows reposts.
     */
    private static final long DYNAMIC_ACL_FORBID_COMMENT = 1;
    private static final long DYNAMIC_ACL_FORBID_REPOST = 1 << 1;
    private static final long DYNAMIC_ACL_FORBID_DISPLAY = 1 << 2;

    public static final String HOT_EST = "A";
    public static final String NEW_EST = "C";
    public static final String TOP_EST = "S";

    public long uid;
    public long rid;
    public int type;
    @JSONField(name = "orig_type")
    public int originalType;
    public long acl;
    public long view;
    public long repost;
    public long comment;
    public long like;
    @Nullable
    @JSONField(name = "user_profile")
    public UserProfile profile;

    @JSONField(name = "is_liked")
    public int isLiked;

    @JSONField(name = "dynamic_id")
    public long dynamicId;

    @JSONField(name = "timestamp")
    public long timeStamp = 0L;

    @JSONField(name = "orig_dy_id")
    public long originalDynamicId;

    @Nullable
    public String traceTitle;

    @JSONField(name = "topic_board")
    @Nullable
    public String topicType;

    @JSONField(name = "topic_board_desc")
    @Nullable
    public String topicTypeName;

    @JSONField(name = "topic_names")
    @Nullable
    public List<String> topicNames;


    @JSONField(name = "recommend_info")
    @Nullable
    public RecommendInfo recommendInfo;


    @JSONField(name = "spec_type")
    public int specType;

    @JSONField(name = "r_type")
    public int rType;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public DealInfo dealInfo;

    /**
     * An int argument selects this constructor and sets type, while a long argument selects the
     * next one and sets uid.
     */
    public FollowingCardDescription(int type) {
        this.type = type;
    }

    public FollowingCardDescription(long uid) {
        this.uid = uid;
    }

    public FollowingCardDescription() {
    }

    /**
     * rType defaults to 0, so a description without r_type counts as an origin share.
     */
    public boolean isOriginShare() {
        return rType == 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 14 values whose order must match the Parcel constructor exactly. A new field has to
     * be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeLong(this.rid);
        dest.writeInt(this.type);
        dest.writeInt(this.originalType);
        dest.writeLong(this.acl);
        dest.writeLong(this.view);
        dest.writeLong(this.repost);
        dest.writeLong(this.comment);
        dest.writeLong(this.like);
        dest.writeInt(this.isLiked);
        dest.writeLong(this.dynamicId);
        dest.writeLong(this.timeStamp);
        dest.writeLong(this.originalDynamicId);
        dest.writeInt(this.rType);
    }

    /**
     * Reads in the same order as writeToParcel. Fields that are not parcelled keep their defaults,
     * such as null strings and specType 0.
     */
    protected FollowingCardDescription(Parcel in) {
        this.uid = in.readLong();
        this.rid = in.readLong();
        this.type = in.readInt();
        this.originalType = in.readInt();
        this.acl = in.readLong();
        this.view = in.readLong();
        this.repost = in.readLong();
        this.comment = in.readLong();
        this.like = in.readLong();
        this.isLiked = in.readInt();
        this.dynamicId = in.readLong();
        this.timeStamp = in.readLong();
        this.originalDynamicId = in.readLong();
        this.rType = in.readInt();

    }

    public static final Parcelable.Creator<FollowingCardDescription> CREATOR = new Parcelable.Creator<FollowingCardDescription>() {
        @Override
        public FollowingCardDescription createFromParcel(Parcel source) {
            return new FollowingCardDescription(source);
        }

        @Override
        public FollowingCardDescription[] newArray(int size) {
            return new FollowingCardDescription[size];
        }
    };

    /**
     * Each check masks one acl bit and tests that it is set, so other bits do not affect the
     * result.
     */
    public boolean isForbidComment() {
        return (this.acl & DYNAMIC_ACL_FORBID_COMMENT) == DYNAMIC_ACL_FORBID_COMMENT;
    }

    public boolean isForbidRepost() {
        return (this.acl & DYNAMIC_ACL_FORBID_REPOST) == DYNAMIC_ACL_FORBID_REPOST;
    }

    public boolean isForbidDisplay() {
        return (this.acl & DYNAMIC_ACL_FORBID_DISPLAY) == DYNAMIC_ACL_FORBID_DISPLAY;
    }

}
