/*
 * fastjson binding for a guard purchase message: cmd plus data with the buyer's uid and name,
 * guard level, quantity, price, gift id and name, and a start and end time. Both classes have a
 * toString for debugging.
 */
package com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GuardBuyMessage {

    public static final String COMMAND_GUARD_BUY = "GUARD_BUY";

    @JSONField(name = "cmd")
    public String command;

    @JSONField(name = "data")
    public GuardBuyData data;

    @Override
    public String toString() {
        return "GuardBuyMessage{" +
                "command='" + command + '\'' +
                ", data=" + data +
                '}';
    }

    @Keep
    public static class GuardBuyData {

        /**
         * uid and gift_id are bound as long here, while gift_id in GiftComboData is an int, so
         * each type must match the range the payload sends.
         */
        @JSONField(name = "uid")
        public long uid;

        @JSONField(name = "username")
        public String username;

        @JSONField(name = "guard_level")
        public int guardLevel;

        @JSONField(name = "num")
        public int num;

        @JSONField(name = "price")
        public int price;

        @JSONField(name = "gift_id")
        public long giftId;

        @JSONField(name = "gift_name")
        public String giftName;

        /**
         * Both times are stored as plain longs with no unit conversion, and absent keys leave 0.
         */
        @JSONField(name = "start_time")
        public long startTime;

        @JSONField(name = "end_time")
        public long endTime;

        @Override
        public String toString() {
            return "GuardBuyData{" +
                    "uid=" + uid +
                    ", username='" + username + '\'' +
                    ", guardLevel=" + guardLevel +
                    ", num=" + num +
                    ", price=" + price +
                    ", giftId=" + giftId +
                    ", giftName='" + giftName + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }
}
