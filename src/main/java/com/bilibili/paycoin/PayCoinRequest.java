package com.bilibili.paycoin;

/**
 * What a coin payment is for: the target's type (1 a video) and id, whether it is original (then
 * two coins may be given), where the payment comes from, and whether the like is set with it.
 */
public class PayCoinRequest {
    private final int type;
    private final long oid;
    private final boolean original;
    private final String from;
    private boolean syncLike;
    private long upperMid;

    public PayCoinRequest(int type, long oid, boolean original, String from) {
        this.type = type;
        this.oid = oid;
        this.original = original;
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public long getOid() {
        return oid;
    }

    public boolean isOriginal() {
        return original;
    }

    public String getFrom() {
        return from;
    }

    public boolean isSyncLike() {
        return syncLike;
    }

    public void setSyncLike(boolean syncLike) {
        this.syncLike = syncLike;
    }

    /** The author that the coins go to. */
    public void setUpperMid(long upperMid) {
        this.upperMid = upperMid;
    }

    public long getUpperMid() {
        return upperMid;
    }
}
