/*
 * Mutable holder for one coin payment: sid, the target type (1 video, 3 audio, per CoinPayHelper),
 * whether to like as well, and upId.
 */
package app.player;

public class PayCoinParams {

    private long sid;

    private int type;

    private boolean selectLike;

    private long upId;

    public long getUpId() {
        return upId;
    }

    public void setUpId(long upId) {
        this.upId = upId;
    }

    public boolean isSelectLike() {
        return selectLike;
    }

    public void setSelectLike(boolean selectLike) {
        this.selectLike = selectLike;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Always returns true, so every non-null instance passes CoinPayHelper's checks.
     */
    public boolean isValid() {
        return true;
    }
}
