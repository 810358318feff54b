/*
 * Wraps a wallet read by fastjson from a wallet object. Gold and silver are whole numbers, while
 * coin is a double and can hold fractions.
 */
package com.bilibili.bplus.im.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

public class Money {
    @Keep
    public static class Wallet{
        @JSONField(name = "gold")
        public long mGold;
        @JSONField(name = "silver")
        public long mSilver;
        @JSONField(name = "coin")
        public double mCoin;
    }
    @JSONField(name = "wallet")
    public Wallet mWallet;
}
