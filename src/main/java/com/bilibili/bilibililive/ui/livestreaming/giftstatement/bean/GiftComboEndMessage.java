/*
 * fastjson binding for a combo-end gift message: cmd plus a data object describing a finished gift
 * combo. The data holds sender and receiver names, combo count, price, gift name and id, start and
 * end times and guard level. Numeric keys are bound to int or long fields, so fastjson converts
 * the JSON numbers into those types.
 */
package com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GiftComboEndMessage {

    /**
     * Command value for this message kind, to be compared against the cmd field.
     */
    public static final String COMMAND_COMBO_END = "COMBO_END";

    @JSONField(name = "cmd")
    public String command;

    @JSONField(name = "data")
    public GiftComboData data;

    @Override
    public String toString() {
        return "GiftComboEndMessage{" +
                "command='" + command + '\'' +
                ", data=" + data +
                '}';
    }

    @Keep
    public static class GiftComboData{

        @JSONField(name = "uname")
        public String uname;

        @JSONField(name = "r_uname")
        public String rUname;

        /**
         * Missing numeric keys leave the Java default of 0, so a value of 0 cannot be told apart
         * from an absent key.
         */
        @JSONField(name = "combo_num")
        public int comboNum;

        @JSONField(name = "price")
        public int price;

        @JSONField(name = "gift_name")
        public String giftName;

        @JSONField(name = "gift_id")
        public int giftId;

        @JSONField(name = "start_time")
        public long startTime;

        @JSONField(name = "end_time")
        public long endTime;

        @JSONField(name = "guard_level")
        public int guardLevel;

        @Override
        public String toString() {
            return "GiftComboData{" +
                    "uname='" + uname + '\'' +
                    ", rUname='" + rUname + '\'' +
                    ", comboNum=" + comboNum +
                    ", price=" + price +
                    ", giftName='" + giftName + '\'' +
                    ", giftId=" + giftId +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", guardLevel=" + guardLevel +
                    '}';
        }

    }
}
