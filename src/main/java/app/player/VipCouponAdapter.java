/*
 * Shows one coupon row whose text depends on login state and on the source type. setCoupon stores
 * the coupon, falling back to an invalid placeholder when none is given. The view holder renders
 * it and, when tapped, reports the click and hands the bound coupon to the panel callback. The row
 * appears only while a nonzero coupon count has been set.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipCouponWithTip;
import com.bilibili.app.vip.vip.buy.buypanel.VipBuyPanelAdapter;
import com.bilibili.lib.account.BiliAccount;

public class VipCouponAdapter extends RenderableSection {
    private VipCouponWithTip coupon;
    /**
     * Only the four-argument setCoupon changes this; while it is 0 the section has no row.
     */
    private int couponCount;
    private VipBuyPanelAdapter.BuyPanelCallback callback;
    /**
     * Set together with the coupon. "vip" makes a logged-in row tappable with an arrow.
     */
    private String sourceType;
    private int viewType;

    static class VipCouponViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        private VipCouponAdapter adapter;
        private VipBuyPanelAdapter.BuyPanelCallback callback;
        private VipCouponWithTip coupon;
        private Context context;
        private TextView titleText;

        VipCouponViewHolder(View view, VipBuyPanelAdapter.BuyPanelCallback callback, VipCouponAdapter adapter) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.text1);
            this.callback = callback;
            this.adapter = adapter;
            this.context = view.getContext();
            // The listener is set once here, and bindData turns clickability on or off for each
            // state.
            view.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipCouponWithTip) {
                this.coupon = (VipCouponWithTip) data;
                // Logged-in users see the coupon tip, or a fallback text when the tip is empty.
                // Logged-out users get a login prompt with an arrow, and the row is always
                // tappable.
                if (BiliAccount.getInstance(this.context).isLoggedIn()) {
                    if (!TextUtils.isEmpty(this.coupon.couponTip)) {
                        this.titleText.setText(this.coupon.couponTip);
                    } else {
                        this.titleText.setText(R.string.vip_coupon_no_use);
                    }
                    if ("vip".equals(this.adapter.sourceType)) {
                        this.itemView.setClickable(true);
                        Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_right_gray);
                        this.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        this.titleText.setCompoundDrawablePadding(DimensionUtils.dpToPx(4.0f));
                        return;
                    }
                    // For any other source type the row is not tappable and the arrow is removed,
                    // which matters when a recycled view still had it.
                    this.itemView.setClickable(false);
                    this.titleText.setCompoundDrawables(null, null, null, null);
                    return;
                }
                this.titleText.setText(R.string.vip_coupon_login_to);
                this.itemView.setClickable(true);
                Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_right_gray);
                this.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                this.titleText.setCompoundDrawablePadding(DimensionUtils.dpToPx(4.0f));
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the coupon from the last bind, which is null if no bind has matched yet.
            if (v == this.itemView && this.callback != null) {
                VipReporter.reportBuyVipCouponClick();
                VipReporter.reportCouponClick();
                this.callback.onCouponChanged(this.coupon);
            }
        }
    }

    public VipCouponAdapter(int viewType, VipBuyPanelAdapter.BuyPanelCallback callback) {
        this.viewType = viewType;
        this.callback = callback;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_vip_coupon, parent, false);
        // Coupon exposure is reported each time a holder is created, not on each bind.
        VipReporter.reportCouponShow();
        return new VipCouponViewHolder(view, this.callback, this);
    }

    @Override
    public Object getItem2(int position) {
        return this.coupon;
    }

    public void setCoupon(Context context, VipCouponWithTip coupon, int couponCount, String sourceType) {
        applyCoupon(context, coupon, sourceType);
        this.couponCount = couponCount;
    }

    /**
     * Leaves couponCount as it was, so the row shows only if an earlier call set a nonzero count.
     */
    public void setCoupon(Context context, VipCouponWithTip coupon, String sourceType) {
        applyCoupon(context, coupon, sourceType);
    }

    private void applyCoupon(Context context, VipCouponWithTip coupon, String sourceType) {
        // A null context changes nothing, not even sourceType. A null coupon is replaced by an
        // invalid placeholder built for the source type.
        if (context != null) {
            this.sourceType = sourceType;
            if (coupon == null) {
                this.coupon = VipCouponWithTip.createInvalidCoupon(context, sourceType);
            } else {
                this.coupon = coupon;
            }
        }
    }

    @Override
    public int getCount5() {
        // Any nonzero count, such as 3 or -1, gives one row.
        return this.couponCount == 0 ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
