/*
 * Value object carrying a coupon id and the selection state that coupon had when its row was
 * tapped.
 */
package app.player;

public class CouponSelectEvent {
    private String couponId;
    private boolean selected = false;

    public CouponSelectEvent(String couponId, boolean selected) {
        this.couponId = couponId;
        this.selected = selected;
    }

    public String getCouponId() {
        return couponId;
    }

    public boolean isSelected() {
        return selected;
    }
}
