package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

/**
 * A live API answer (see LiveApiClient.getPayRecord): a page of the user's gold or silver
 * payments, with the params that ask for the next page.
 */
@Keep
public class NorraRiaPayRecord {
    @JSONField(name = "list")
    public List<PayRecord> mList;
    @JSONField(name = "params")
    public Map<String, String> mParams;

    /** One payment: the gift (name, icon, number, a guard buy or not), the room and the price paid. */
    public static class PayRecord {
        @JSONField(name = "gift_name")
        public String mGiftName;
        @JSONField(name = "gift_icon")
        public String mGiftIcon;
        @JSONField(name = "gift_num")
        public int mGiftNum;
        @JSONField(name = "is_guard")
        public int mIsGuard;
        @JSONField(name = "room_id")
        public long mRoomId;
        @JSONField(name = "runame")
        public String mRuName;
        @JSONField(name = "coin")
        public int mCoin;
        @JSONField(name = "pay_coin")
        public int mPayCoin;
        @JSONField(name = "coin_type")
        public String mPayCoinType;
        @JSONField(name = "pay_time")
        public long mPayTime;
    }
}
