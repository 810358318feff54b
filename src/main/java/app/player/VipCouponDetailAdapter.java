/*
 * Lists coupons to choose from: the usable coupons first, then the unusable ones, each shown with
 * amount, limit, scope and validity dates. setCouponInfo rebuilds the list, getItem2 maps
 * positions into it, and the view holder styles each row as usable, locked or disabled. Tapping a
 * usable coupon ticks its box and passes it to the listener. Tapping a locked one submits its
 * token instead.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipCouponGeneralInfo;
import com.bilibili.app.vip.module.VipCouponItemInfo;
import com.bilibili.commons.time.FastDateFormat;

import java.util.ArrayList;
import java.util.List;

public class VipCouponDetailAdapter extends RenderableSection {
    private VipCouponGeneralInfo couponInfo;
    /**
     * Usable coupons followed by disabled ones, in the order setCouponInfo receives them.
     */
    private List<VipCouponItemInfo> coupons = new ArrayList();
    private CouponAdapter.CouponListener listener;
    /**
     * When false, a usable row's box is not set from the coupon's selection and stays unticked
     * after bind.
     */
    private boolean selectable;
    private int viewType;

    public static class CouponDetailViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * A static instance shared by all holders, which formats dates as year.month.day.
         */
        private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy.MM.dd");
        private TextView amountText;
        private TextView limitText;
        private TextView lockedTipText;
        private ImageView lockIcon;
        private CouponAdapter.CouponListener listener;
        private TextView nameText;
        private TextView reasonText;
        private View root;
        private boolean selectable;
        private CheckBox selectBox;

        private TextView scopeText;

        private TextView validityText;

        public static CouponDetailViewHolder create(ViewGroup parent, CouponAdapter.CouponListener listener, boolean selectable) {
            return new CouponDetailViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_vip_coupon_detail, parent, false), listener, selectable);
        }

        CouponDetailViewHolder(View view, CouponAdapter.CouponListener listener, boolean selectable) {
            super(view);
            this.root = view.findViewById(R.id.view);
            this.amountText = (TextView) view.findViewById(R.id.text2);
            this.limitText = (TextView) view.findViewById(R.id.text3);
            this.nameText = (TextView) view.findViewById(R.id.text4);
            this.scopeText = (TextView) view.findViewById(R.id.text5);
            this.validityText = (TextView) view.findViewById(R.id.text6);
            this.lockedTipText = (TextView) view.findViewById(R.id.text7);
            this.reasonText = (TextView) view.findViewById(R.id.text8);
            this.selectBox = (CheckBox) view.findViewById(R.id.checkBox);
            this.lockIcon = (ImageView) view.findViewById(R.id.image);
            this.listener = listener;
            this.selectable = selectable;
        }

        /**
         * Fades the content views together; the item background is faded separately with a 0 to
         * 255 alpha.
         */
        private void setContentAlpha(float alpha) {
            this.root.setAlpha(alpha);
            this.amountText.setAlpha(alpha);
            this.limitText.setAlpha(alpha);
            this.nameText.setAlpha(alpha);
            this.scopeText.setAlpha(alpha);
            this.validityText.setAlpha(alpha);
            this.lockedTipText.setAlpha(alpha);
            this.reasonText.setAlpha(alpha);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipCouponItemInfo) {
                VipCouponItemInfo coupon = (VipCouponItemInfo) data;
                // The listener captures the coupon of this bind, so a recycled row acts on its new
                // coupon.
                this.itemView.setOnClickListener(v -> onCouponSelected(coupon));
                this.nameText.setText(coupon.name);
                this.amountText.setText(VipUtils.buildVipPriceText(
                        this.itemView.getContext(), coupon.couponAmount, R.color.daynight_color_theme_pink, 0.625f, 1.0f));
                this.limitText.setText(coupon.fullLimitExplain);
                this.scopeText.setText(coupon.scopeExplain);
                this.validityText.setText(formatValidity(coupon.startTime, coupon.expireTime));
                // Unticked first so a recycled row does not keep an old tick; bindUsable may then
                // tick it again.
                this.selectBox.setChecked(false);
                if (coupon.isUsable()) {
                    bindUsable(coupon);
                } else {
                    bindDisabled(coupon);
                }
            }
        }

        private void onCouponSelected(VipCouponItemInfo coupon) {
            if (coupon != null && this.listener != null) {
                if (coupon.isUsable()) {
                    this.selectBox.setChecked(true);
                    this.listener.onCouponClick(coupon);
                } else if (coupon.state == VipCouponItemInfo.UNLOCK_STATE) {
                    this.listener.onCouponCodeSubmit(coupon.couponToken);
                }
            }
        }

        private void bindUsable(VipCouponItemInfo coupon) {
            setContentAlpha(1.0f);
            // 255 is fully opaque, matching the content alpha of 1.0 set above.
            this.itemView.getBackground().setAlpha(255);
            this.root.setVisibility(View.VISIBLE);
            this.selectBox.setVisibility(View.VISIBLE);
            if (this.selectable) {
                this.selectBox.setChecked(coupon.isSelected());
            }
            this.lockedTipText.setVisibility(View.GONE);
            this.reasonText.setVisibility(View.GONE);
            this.lockIcon.setVisibility(View.GONE);
        }

        private void bindDisabled(VipCouponItemInfo coupon) {
            this.root.setVisibility(View.GONE);
            this.selectBox.setVisibility(View.GONE);
            this.lockedTipText.setVisibility(View.VISIBLE);
            // Locked coupons stay fully opaque with a lock icon and no reason. Other disabled
            // coupons are dimmed and show why they can't be used.
            if (coupon.state == VipCouponItemInfo.UNLOCK_STATE) {
                setContentAlpha(1.0f);
                this.itemView.getBackground().setAlpha(255);
                this.lockedTipText.setText(R.string.vip_coupon_locked);
                this.reasonText.setVisibility(View.GONE);
                this.lockIcon.setVisibility(View.VISIBLE);
                return;
            }
            setContentAlpha(0.3f);
            // 76 is 0.3 of 255 (76.5) rounded down, so the background fades as much as the
            // content.
            this.itemView.getBackground().setAlpha(76);
            this.lockedTipText.setText(R.string.vip_coupon_unusable_reason);
            this.reasonText.setVisibility(View.VISIBLE);
            this.reasonText.setText(coupon.disablesExplains);
            this.lockIcon.setVisibility(View.GONE);
        }

        // Times are in seconds
        private String formatValidity(long start, long end) {
            // An empty or reversed range gives no text; for example, start 100 and end 100 yields
            // an empty string.
            if (start >= end) {
                return "";
            }
            // Seconds are multiplied by 1000 because the formatter takes milliseconds.
            return DATE_FORMAT.format(start * 1000) + " - " + DATE_FORMAT.format(end * 1000);
        }
    }

    public VipCouponDetailAdapter(int viewType, CouponAdapter.CouponListener listener, boolean selectable) {
        this.viewType = viewType;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        return CouponDetailViewHolder.create(parent, this.listener, this.selectable);
    }

    @Override
    public Object getItem2(int position) {
        // toLocalPosition turns the list position into an index into coupons; anything outside 0
        // to size-1 yields null.
        int index = toLocalPosition(position);
        return index >= 0 && index < this.coupons.size() ? this.coupons.get(index) : null;
    }

    @Override
    public int getCount5() {
        // Same as the list size; an empty list gives 0 rows.
        return this.coupons.isEmpty() ? 0 : this.coupons.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    public void setCouponInfo(VipCouponGeneralInfo info) {
        this.couponInfo = info;
        // A null info keeps the previous coupons. A non-null one replaces them, treating null
        // usables or disables as empty.
        if (this.couponInfo != null) {
            this.coupons.clear();
            if (this.couponInfo.usables != null) {
                this.coupons.addAll(this.couponInfo.usables);
            }
            if (this.couponInfo.disables != null) {
                this.coupons.addAll(this.couponInfo.disables);
            }
        }
    }
}
