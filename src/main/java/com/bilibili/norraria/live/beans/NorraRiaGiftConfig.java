package com.bilibili.norraria.live.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient): one gift of the room's gift list, as the gift panel, its caches and its animations read it. */
@Keep
public class NorraRiaGiftConfig implements Parcelable {
    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "price")
    public long mPrice;
    @JSONField(name = "type")
    public int mType;
    /** "gold" or "silver". */
    @JSONField(name = "coin_type")
    public String mCoinType;
    /** 1: a danmaku line, 2: a full-screen animation. */
    @JSONField(name = "effect")
    public int mEffect;
    /** Seconds that the gift's combo stays on screen. */
    @JSONField(name = "stay_time")
    public int mStayTime;
    @JSONField(name = "privilege_required")
    public int mPrivilege;
    @JSONField(name = "plan_id")
    public int mPlanId;
    @JSONField(name = "corner_mark")
    public String mCornerMark;
    @JSONField(name = "corner_background")
    public String mCornerBackground;
    @JSONField(name = "corner_color")
    public String mCornerColor;
    @JSONField(name = "corner_position")
    public int mCornerPosition;
    /** Whether the gift panel shows this gift selected (the panel's own flag, not the server's). */
    @JSONField(serialize = false, deserialize = false)
    public boolean isSelected;
    /** A gift storm's gift: sending it first asks for the storm's beat (the beats picker), not the API. */
    @JSONField(name = "is_special")
    public boolean isSpecialGift;
    @JSONField(name = "discount_before_price")
    public int mDiscountBeforePrice;
    @JSONField(name = "discount_corner_mark")
    public String mDiscountCornerMark;
    @JSONField(name = "img_basic")
    public String mImgBasic;
    @JSONField(name = "img_dynamic")
    public String mImgDynamic;
    @JSONField(name = "gif")
    public String mGif;
    @JSONField(name = "webp")
    public String mWebp;
    @JSONField(name = "bullet_head")
    public String mBulletHead;
    @JSONField(name = "bullet_tail")
    public String mBulletTail;
    @JSONField(name = "full_sc_vertical_svga")
    public String mSvgaVertical;
    @JSONField(name = "full_sc_horizontal_svga")
    public String mSvgaLand;
    @JSONField(name = "combo_resources_id")
    public long mComboResourcesId;
    /** The counts that the panel offers for this gift. */
    @JSONField(name = "count_map")
    public List<NumSelect> mCountMap;

    public NorraRiaGiftConfig() {
    }

    /** Handed to the beats dialog in its arguments: every field but the panel's own selection. */
    protected NorraRiaGiftConfig(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mPrice = in.readLong();
        mType = in.readInt();
        mCoinType = in.readString();
        mEffect = in.readInt();
        mStayTime = in.readInt();
        mPrivilege = in.readInt();
        mPlanId = in.readInt();
        mCornerMark = in.readString();
        mCornerBackground = in.readString();
        mCornerColor = in.readString();
        mCornerPosition = in.readInt();
        isSpecialGift = in.readByte() != 0;
        mDiscountBeforePrice = in.readInt();
        mDiscountCornerMark = in.readString();
        mImgBasic = in.readString();
        mImgDynamic = in.readString();
        mGif = in.readString();
        mWebp = in.readString();
        mBulletHead = in.readString();
        mBulletTail = in.readString();
        mSvgaVertical = in.readString();
        mSvgaLand = in.readString();
        mComboResourcesId = in.readLong();
        mCountMap = in.createTypedArrayList(NumSelect.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeLong(mPrice);
        dest.writeInt(mType);
        dest.writeString(mCoinType);
        dest.writeInt(mEffect);
        dest.writeInt(mStayTime);
        dest.writeInt(mPrivilege);
        dest.writeInt(mPlanId);
        dest.writeString(mCornerMark);
        dest.writeString(mCornerBackground);
        dest.writeString(mCornerColor);
        dest.writeInt(mCornerPosition);
        dest.writeByte((byte) (isSpecialGift ? 1 : 0));
        dest.writeInt(mDiscountBeforePrice);
        dest.writeString(mDiscountCornerMark);
        dest.writeString(mImgBasic);
        dest.writeString(mImgDynamic);
        dest.writeString(mGif);
        dest.writeString(mWebp);
        dest.writeString(mBulletHead);
        dest.writeString(mBulletTail);
        dest.writeString(mSvgaVertical);
        dest.writeString(mSvgaLand);
        dest.writeLong(mComboResourcesId);
        dest.writeTypedList(mCountMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaGiftConfig> CREATOR = new Creator<NorraRiaGiftConfig>() {
        @Override
        public NorraRiaGiftConfig createFromParcel(Parcel in) {
            return new NorraRiaGiftConfig(in);
        }

        @Override
        public NorraRiaGiftConfig[] newArray(int size) {
            return new NorraRiaGiftConfig[size];
        }
    };

    @Keep
    public static class NumSelect implements Parcelable {
        @JSONField(name = "num")
        public String mNum;
        @JSONField(name = "text")
        public String mText;

        public NumSelect() {
        }

        protected NumSelect(Parcel in) {
            mNum = in.readString();
            mText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mNum);
            dest.writeString(mText);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NumSelect> CREATOR = new Creator<NumSelect>() {
            @Override
            public NumSelect createFromParcel(Parcel in) {
                return new NumSelect(in);
            }

            @Override
            public NumSelect[] newArray(int size) {
                return new NumSelect[size];
            }
        };
    }
}
