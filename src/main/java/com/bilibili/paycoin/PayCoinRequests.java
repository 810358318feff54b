package com.bilibili.paycoin;

public final class PayCoinRequests {
    private PayCoinRequests() {
    }

    /** A payment to the target of the given type and id, from the given source, without the like. */
    public static PayCoinRequest createPayTarget(int type, long oid, boolean original, String from) {
        return new PayCoinRequest(type, oid, original, from);
    }
}
