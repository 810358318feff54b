package com.bilibili.paycoin;

/**
 * Makes the request of a coin payment: the target's type and id, whether it is original, where
 * the payment comes from and whether the like is set with it.
 */
public final class PayCoinRequestFactory {

    private PayCoinRequestFactory() {
    }

    public static PayCoinRequest create(int type, long oid, boolean original, String from, boolean syncLike) {
        PayCoinRequest request = new PayCoinRequest(type, oid, original, from);
        request.setSyncLike(syncLike);
        return request;
    }
}
