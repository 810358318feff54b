package com.bilibili.paycoin;

/** Hears how a coin payment of PayCoinHelper ended. */
public interface PayCoinCallback {
    void onPayCoinResult(PayCoinResult result);
}
