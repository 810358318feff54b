package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): a viewer's card in the room: name and face, guard
 * privilege and pendant, verification, vip, admin flag, follows and fans, the relation to the
 * viewer, level, title and fan medal.
 */
@Keep
public class NorraRiaUserCard {
    @JSONField(name = "uid")
    public long mUid;
    @JSONField(name = "uname")
    public String mUname;
    @JSONField(name = "uname_color")
    public int mUnameColor;
    @JSONField(name = "face")
    public String mFace;
    /** 1 when the viewer has blocked this user. */
    @JSONField(name = "is_block")
    public int isBlock;
    /** The guard privilege: 0 none, 1 governor, 2 admiral, 3 captain. */
    @JSONField(name = "privilege_type")
    public int mPrivilegeType;
    @JSONField(name = "pendant")
    public String mPendant;
    /** Where the pendant comes from: 1 the live side, otherwise the main site. */
    @JSONField(name = "pendant_from")
    public int mPendantFrom;
    @JSONField(name = "verify_type")
    public int mVerifyType;
    @JSONField(name = "main_vip")
    public int mMainVip;
    @JSONField(name = "is_admin")
    public int mIsAdmin;
    /** The verification's description. */
    @JSONField(name = "desc")
    public String mDesc;
    @JSONField(name = "attention")
    public long mAttentionNum;
    @JSONField(name = "follower_num")
    public long mFollowNum;
    /** The relation to the viewer: the follow state the card's button shows. */
    @JSONField(name = "relation_status")
    public int mRelationStatus;
    @JSONField(name = "year_vip")
    public int mYearVip;
    @JSONField(name = "month_vip")
    public int mMonthVip;
    @JSONField(name = "user_level")
    public int mUserLevel;
    @JSONField(name = "level_color")
    public int mLevelColor;
    /** The id of the title worn. */
    @JSONField(name = "title")
    public String mTitleMark;
    @JSONField(name = "fans_medal")
    public FansMedal mFansMedal;

    /** The fan medal the user wears: its anchor, name, level and colour. */
    @Keep
    public static class FansMedal implements Parcelable {
        @JSONField(name = "anchor_id")
        public long anchorId;
        @JSONField(name = "medal_name")
        public String mMedalName;
        @JSONField(name = "level")
        public int mLevel;
        @JSONField(name = "medal_color")
        public int mMedalColor;

        // The medal card keeps the medal in its arguments. (No Parcel constructor: fastjson would
        // pick it.)
        public static final Creator<FansMedal> CREATOR = new Creator<FansMedal>() {
            @Override
            public FansMedal createFromParcel(Parcel in) {
                FansMedal medal = new FansMedal();
                medal.anchorId = in.readLong();
                medal.mMedalName = in.readString();
                medal.mLevel = in.readInt();
                medal.mMedalColor = in.readInt();
                return medal;
            }

            @Override
            public FansMedal[] newArray(int size) {
                return new FansMedal[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(anchorId);
            dest.writeString(mMedalName);
            dest.writeInt(mLevel);
            dest.writeInt(mMedalColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
