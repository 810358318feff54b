package com.bilibili.norraria.videoliveplayer.net.beans;

import android.content.Context;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import tv.danmaku.bili.R;

/**
 * A live API answer (see LiveApiClient): a page of the user's guard places, one summary per
 * anchor with its guard entries, and the guard levels' pictures and prices.
 */
@Keep
public class LiveGuardRenew {
    @JSONField(name = "list")
    public List<RenewSummary> renewSummaries;
    @JSONField(name = "pic_info")
    public List<PicInfo> picInfos;
    @JSONField(name = "price_list")
    public List<Price> mPriceList;

    /** A guard level's picture. */
    public static class PicInfo {
        @JSONField(name = "guard_level")
        public int guardLevel;
        @JSONField(name = "pic_url")
        public String picUrl;
    }

    /** A guard level's price (in gold seeds) and its price after a discount. */
    public static class Price {
        @JSONField(name = "guard_level")
        public int mGuardLevel;
        @JSONField(name = "price")
        public int mPrice;
        @JSONField(name = "discount_price")
        public int mDiscountPrice;
    }

    /**
     * One guard place: its level, the anchor and room, when it expires and its state
     * (active_status 1 active, 3 about to expire, 5 expired), with the server's hint.
     */
    public static class RenewEntity {
        @JSONField(name = "guard_level")
        public int guardLevel;
        @JSONField(name = "anchor_id")
        public long anchorId;
        @JSONField(name = "expired_time")
        public String expiredTime;
        @JSONField(name = "active_status")
        public int activeStatus;
        @JSONField(name = "hint_message")
        public String mHintMessage;
        @JSONField(name = "discount")
        public int discount;

        public boolean shouldDisplayDiscountPrice() {
            return discount == 1;
        }

        /** The level's name: 1 governor, 2 admiral, 3 captain. */
        public static String getGuardTitle(Context context, int guardLevel) {
            switch (guardLevel) {
                case 1:
                    return context.getString(R.string.live_guard_title_governor);
                case 2:
                    return context.getString(R.string.live_guard_title_admiral);
                default:
                    return context.getString(R.string.live_guard_title_captain);
            }
        }
    }

    /** An anchor the user guards: the anchor, the room, the guard entries and the entry notice switch. */
    public static class RenewSummary {
        @JSONField(name = "anchor_id")
        public long anchorId;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "anchor_nick_name")
        public String anchorNickName;
        @JSONField(name = "room_id")
        public long roomId;
        @JSONField(name = "list")
        public List<RenewEntity> renewEntities;
        @JSONField(name = "notice_status")
        public int notice_status;
        /** Off while a switch of the entry notice is being sent. */
        @JSONField(serialize = false, deserialize = false)
        public boolean switcherEnable = true;

        public boolean isEnterNoticeOpen() {
            return notice_status == 1;
        }

        public boolean isAllEntitiesExpired() {
            if (renewEntities == null) {
                return false;
            }
            for (RenewEntity entity : renewEntities) {
                if (entity.activeStatus != 5) {
                    return false;
                }
            }
            return true;
        }
    }
}
