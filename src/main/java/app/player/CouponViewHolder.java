/*
 * Renders one coupon row: a styled discount amount, description, name, expiry date, source text
 * and a selected or unselected icon. The amount is built as a SpannableString with an absolute
 * text size for each part. Type 1 coupons get a '折' suffix; other coupons join a prefix, the main
 * amount and a suffix. A tap posts a CouponSelectEvent on EventBus2 and, when a view model was
 * supplied, also pushes the event into its dialog LiveData.
 */
package app.player;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.base.EventBus2;
import com.mall.domain.create.presale.CouponCode;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.create2.coupon.CouponViewModel;

public class CouponViewHolder extends BaseViewHolder {
    private TextView salesCount;
    private TextView saleDesc;
    private TextView title;
    private TextView date;
    private TextView from;
    private ImageView selectIcon;

    private CouponViewModel viewModel;

    public CouponViewHolder(View itemView, CouponViewModel viewModel) {
        super(itemView);
        salesCount = itemView.findViewById(R.id.coupnon_item_salecount);
        saleDesc = itemView.findViewById(R.id.coupnon_item_sale_desc);
        title = itemView.findViewById(R.id.coupnon_item_title);
        date = itemView.findViewById(R.id.coupnon_item_date);
        from = itemView.findViewById(R.id.coupnon_item_from);
        selectIcon = itemView.findViewById(R.id.coupon_item_select_icon);
        this.viewModel = viewModel;
    }

    public void bind(final CouponCode coupon) {
        if (coupon != null) {
            String couponDiscount = coupon.couponDiscount;
            String preCouponDiscount = coupon.preCouponDiscount;
            String sufCouponDiscount = coupon.sufCouponDiscount;
            if (coupon.couponCodeType == 1) {//打折券
                String s = coupon.couponDiscount + "折";
                SpannableString spannableString = new SpannableString(s);
                int size = UiUtils.getDimensionPixelSize(R.dimen.mall_presale_sku_discount_size);
                // The span covers everything except the final '折'. For example, "8.5折" is sized
                // over indices 0..3, so only the number takes the discount size and the suffix
                // keeps the view's default size.
                spannableString.setSpan(new AbsoluteSizeSpan(size), 0, s.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                salesCount.setText(spannableString);
            } else {
                // Each length is 0 for a null or empty part. Those parts are then replaced with ""
                // so the concatenation never inserts the text "null".
                int preLength = TextUtils.isEmpty(preCouponDiscount) ? 0 : preCouponDiscount.length();
                int mainLength = TextUtils.isEmpty(couponDiscount) ? 0 : couponDiscount.length();
                int sufLength = TextUtils.isEmpty(sufCouponDiscount) ? 0 : sufCouponDiscount.length();
                preCouponDiscount = preLength <= 0 ? "" : preCouponDiscount;
                couponDiscount = mainLength <= 0 ? "" : couponDiscount;
                sufCouponDiscount = sufLength <= 0 ? "" : sufCouponDiscount;
                String s = preCouponDiscount + couponDiscount + sufCouponDiscount;
                SpannableString spannableString = new SpannableString(s);
                int preSize = UiUtils.getDimensionPixelSize(R.dimen.mall_presale_sku_discount_pre_size);
                int discountSize = UiUtils.getDimensionPixelSize(R.dimen.mall_presale_sku_discount_size);
                int sufSize = UiUtils.getDimensionPixelSize(R.dimen.mall_presale_sku_discount_suf_size);
                // Span ranges are laid end to end: prefix [0, pre), amount [pre, pre+main) and
                // suffix [pre+main, end). A 1-char prefix, "100" and a 1-char suffix give ranges
                // 0-1, 1-4 and 4-5.
                if (preLength > 0) {
                    spannableString.setSpan(new AbsoluteSizeSpan(preSize), 0, preLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (mainLength > 0) {
                    // 超过 4 个字符时，每多一个字符字号减小
                    int temp = discountSize;
                    if (mainLength > 4) {
                        // Each character beyond 4 removes 3 × density pixels. For example, a
                        // 6-character amount at density 2 gets discountSize − 12.
                        temp = discountSize - (mainLength - 4) * 3 * UiUtils.getDensity();
                    }
                    spannableString.setSpan(new AbsoluteSizeSpan(temp), preLength, preLength + mainLength,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (sufLength > 0) {
                    spannableString.setSpan(new AbsoluteSizeSpan(sufSize), preLength + mainLength,
                                            preLength + mainLength + sufLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                salesCount.setText(spannableString);
            }
            saleDesc.setText(FormatUtils.nullToEmpty(coupon.couponTypeDesc));
            title.setText(FormatUtils.nullToEmpty(coupon.couponCodeName));
            date.setText("有效期：" + String.valueOf(coupon.expireDate));
            from.setText(FormatUtils.nullToEmpty(coupon.couponDesc));
            // The icon reflects isSelect at bind time only. It changes when the row is bound again
            // with updated data.
            selectIcon.setImageDrawable(UiUtils.getDrawable(
                    coupon.isSelect ? R.drawable.ic_compoundbutton_selected_style2 : R.drawable.ic_compoundbutton_unselected_style2));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries the state from before the tap. The row is not redrawn
                    // here; toggling is left to whoever receives the event.
                    CouponSelectEvent event = new CouponSelectEvent(coupon.couponCodeId, coupon.isSelect);
                    EventBus2.getInstance().post(event);
                    if (viewModel != null) {
                        viewModel.getDialogLiveData().setValue(event);
                    }
                }
            });
        }
    }
}
