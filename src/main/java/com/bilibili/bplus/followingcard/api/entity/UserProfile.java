/*
 * Represents a user profile parsed from JSON, split into nested beans for account info, card stats
 * with official verification, VIP state, level, pendant, decorate card and live status. Every
 * top-level part is a public nullable field, so any of them may be missing and must be checked
 * before use. The constructors fill only the parts they take and leave the rest null. VipBean can
 * also be built from an account-library VipUserInfo and answers membership questions from its type
 * and status codes. It is Parcelable, so it can be passed between Android components.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FavourItem;
import com.bilibili.bplus.followingcard.api.entity.cardBean.OfficialVerify;
import app.player.TypedItem;
import com.bilibili.lib.account.model.VipUserInfo;

@Keep
public class UserProfile implements TypedItem {
    @Nullable
    public CardBean card;
    @JSONField(name = "decorate_card")
    @Nullable
    public DecorateCardBean decorateCard;
    @JSONField(name = "live_info")
    @Nullable
    public LiveInfo liveInfo;
    @Nullable
    public InfoBean info;
    @Nullable
    public VipBean vip;
    @JSONField(name = "level_info")
    @Nullable
    public FavourItem.LevelBean levelInfo;
    @Nullable
    public PendantBean pendant;

    @Override
    public int getType() {
        // Every profile reports type 0 to TypedItem consumers, whatever its content.
        return 0;
    }

    public UserProfile() {
    }

    public UserProfile(CardBean card) {
        this.card = card;
    }

    public UserProfile(InfoBean info, CardBean card, VipBean vip) {
        this.info = info;
        this.card = card;
        this.vip = vip;
    }

    public UserProfile(InfoBean info, CardBean card, VipBean vip, PendantBean pendant, DecorateCardBean decorateCard) {
        this.info = info;
        this.card = card;
        this.vip = vip;
        this.pendant = pendant;
        this.decorateCard = decorateCard;
    }

    public boolean isInLive() {
        // A missing liveInfo counts as not live; otherwise only liveStatus 1 counts, so 0 or 2
        // give false.
        return liveInfo != null && liveInfo.liveStatus == 1;
    }

    @Keep
    public static class InfoBean {

        @JSONField(name = "uname")
        @Nullable
        public String userName;

        public int identification;

        @JSONField(name = "platform_user_level")
        public int userLevel;

        public long uid;

        @JSONField(name = "mobile_verify")
        public int mobileVerify;

        @Nullable
        public String face;

        @Nullable
        public String rank;

        public InfoBean() {
        }

        /**
         * Sets only uid, userName and face; the other fields keep their defaults of 0 or null.
         */
        public InfoBean(long uid, String userName, String face) {
            this.uid = uid;
            this.userName = userName;
            this.face = face;
        }
    }

    @Keep
    public static class CardBean {
        @JSONField(name = "official_verify")
        @Nullable
        public OfficialVerify verify;

        public long fans;

        public int rank;

        @JSONField(name = "regtime")
        public long regTime;

        public CardBean() {
        }

        public CardBean(OfficialVerify officialVerify) {
            verify = officialVerify;
        }
    }

    @Keep
    public static class DecorateCardBean {
        public long id;
        @JSONField(name = "item_id")
        @Nullable
        public long decorationId;
        @JSONField(name = "item_type")
        @Nullable
        public int decorationType;
        @JSONField(name = "jump_url")
        @Nullable
        public String decorationUrl;
        @JSONField(name = "card_url")
        public String cardUrl;
    }

    @Keep
    public static class PendantBean {
        public long pid;
        public String name;
        public String image;
    }

    @Keep
    public static class VipBean implements Parcelable {
        /**
         * {@linkplain com.bilibili.lib.account.model.VipUserInfo#getVipType()}
         */
        public int vipType;

        public long vipDueDate;

        @Nullable
        public String dueRemark;

        public int accessStatus;

        /**
         * {@linkplain com.bilibili.lib.account.model.VipUserInfo#getVipStatus()}
         */
        public int vipStatus;

        @Nullable
        public String vipStatusWarn;

        public int themeType;

        @Nullable
        public VipUserInfo.VipLabel label;

        /**
         * vipType holds one of these three codes. The VIP_STATUS_ codes go into vipStatus and the
         * theme codes into themeType, and the is-methods below compare against them.
         */
        public static final int VIP_TYPE_VIP_FALSE = 0;//大会员未开通
        public static final int VIP_TYPE_VIP_TRUE = 1;//大会员已开通
        public static final int VIP_TYPE_VIP_TRUE_YEAR = 2;//年度大会员类型

        public static final int VIP_STATUS_OUT_OF_DATE = 0;//大会员已过期
        public static final int VIP_STATUS_WITHIN_DATE = 1;//大会员在有效期
        public static final int VIP_STATUS_FREEZE = 2;//大会员被冻结
        public static final int VIP_STATUS_BANNED = 3;//大会员被封禁

        public static final int VIP_THEME_TYPE_NOMAL = 0;//普通大会员
        public static final int VIP_THEME_TYPE_FOOL_DAY = 1;//愚人节大会员



        public VipBean() {
        }

        public VipBean(int vipType) {
            this.vipType = vipType;
        }

        public VipBean(int vipType, int vipStatus) {
            this.vipType = vipType;
            this.vipStatus = vipStatus;
        }

        /**
         * Returns null for a null input. It copies the type, status, end time, theme type and
         * label, and leaves dueRemark, accessStatus and vipStatusWarn at null or 0.
         */
        @Nullable
        public static VipBean parse(VipUserInfo vipInfo) {
            if (vipInfo == null)
                return null;
            VipBean vipBean = new VipBean();
            vipBean.vipType = vipInfo.getVipType();
            vipBean.vipStatus = vipInfo.getVipStatus();
            vipBean.vipDueDate = vipInfo.getEndTime();
            vipBean.themeType = vipInfo.getThemeType(); // 是否是愚人节大会员
            vipBean.label = vipInfo.getLabel();
            return vipBean;
        }

        /**
         * 是否有效会员用户，普通大会员和年度大会员都算
         */
        public boolean isEffectiveVip() {
            // Needs both a paid type and the within-date status. Type 2 with status 1 gives true,
            // type 1 with status 2 (frozen) gives false, and type 0 always gives false.
            return (vipType == VIP_TYPE_VIP_TRUE || vipType == VIP_TYPE_VIP_TRUE_YEAR) && vipStatus == VIP_STATUS_WITHIN_DATE;
        }

        /**
         * 是否有效年度大会员用户
         */
        public boolean isEffectiveYearVip() {
            // Unlike isEffectiveVip(), type 1 does not count here; only type 2 with status 1
            // passes.
            return vipType == VIP_TYPE_VIP_TRUE_YEAR && vipStatus == VIP_STATUS_WITHIN_DATE;
        }

        /**
         * 是否会员过期
         */
        public boolean isOutdated() {
            // Status 0 is also the default of a new VipBean, so new VipBean(1) reports outdated.
            // Type 0 never counts as outdated.
            return (vipType == VIP_TYPE_VIP_TRUE || vipType == VIP_TYPE_VIP_TRUE_YEAR) && vipStatus == VIP_STATUS_OUT_OF_DATE;
        }

        /**
         * 是否会员已冻结
         */
        public boolean isFrozen() {
            // Uses the same type gate as isOutdated(), but with status 2.
            return (vipType == VIP_TYPE_VIP_TRUE || vipType == VIP_TYPE_VIP_TRUE_YEAR) && vipStatus == VIP_STATUS_FREEZE;
        }

        /***
         * 是否有自带标签
         */
        public boolean hasLabelPath(){
            // TextUtils.isEmpty treats null and "" alike, so a label whose path is null or empty
            // gives false.
            return label != null && !TextUtils.isEmpty(label.path);
        }

        /**
         * 是否是愚人节主题的有效大会员
         * {@link VipBean#themeType}
         */
        public boolean isLittleVip() {
            boolean isValid = isEffectiveVip();
            // All three conditions must hold: type 1 or 2, status 1, and themeType 1
            // (VIP_THEME_TYPE_FOOL_DAY). That theme on an expired member gives false.
            return isValid && themeType == VIP_THEME_TYPE_FOOL_DAY;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Eight fields are written in a fixed order, and the Parcel constructor reads them
            // back one for one. A new field must be added at the same position in both places.
            dest.writeInt(this.vipType);
            dest.writeLong(this.vipDueDate);
            dest.writeString(this.dueRemark);
            dest.writeInt(this.accessStatus);
            dest.writeInt(this.vipStatus);
            dest.writeString(this.vipStatusWarn);
            dest.writeInt(this.themeType);
            dest.writeParcelable(this.label, flags);
        }

        protected VipBean(Parcel in) {
            this.vipType = in.readInt();
            this.vipDueDate = in.readLong();
            this.dueRemark = in.readString();
            this.accessStatus = in.readInt();
            this.vipStatus = in.readInt();
            this.vipStatusWarn = in.readString();
            this.themeType = in.readInt();
            // The label is read with its own class's loader so that the nested Parcelable can be
            // rebuilt.
            this.label = in.readParcelable(VipUserInfo.VipLabel.class.getClassLoader());
        }

        public static final Parcelable.Creator<VipBean> CREATOR = new Parcelable.Creator<VipBean>() {
            @Override
            public VipBean createFromParcel(Parcel source) {
                return new VipBean(source);
            }

            @Override
            public VipBean[] newArray(int size) {
                return new VipBean[size];
            }
        };
    }

    @Keep
    public static class LiveInfo {

        /**
         * isInLive() treats only the value 1 as live.
         */
        @JSONField(name = "live_status")
        public int liveStatus;

        @JSONField(name = "room_id")
        public long roomId;

        public long uid;

        @Nullable
        public String jumpUrl;
    }
}
