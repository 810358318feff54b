/*
 * Shows the TV VIP renewal row, where the user picks a month count between 1 and the product's
 * maxNum with decrease and increase buttons. The adapter owns the count. setProduct stores the
 * product and its price and, on first use, starts the count at maxNum. TvUpdateViewHolder reads
 * and changes owner.count directly, updates the month label and sends the new total price string
 * to BuyPanelCallback.onChannelChanged. getTotalPrice and getMonthCount give the same values to
 * other callers.
 */
package app.player;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipProductItemInfo;
import com.bilibili.app.vip.vip.buy.buypanel.VipBuyPanelAdapter;

/**
 *TV会员续期
 */
public class TvUpdateAdapter extends RenderableSection {

    private VipProductItemInfo product;
    private String price;
    /**
     * Zero means not yet initialized; once set, the count survives later setProduct calls.
     */
    private int count;

    private int viewType;
    private VipBuyPanelAdapter.BuyPanelCallback listener;

    public TvUpdateAdapter(int tp, VipBuyPanelAdapter.BuyPanelCallback listener) {
        viewType = tp;
        this.listener = listener;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_layout_vip_tv_update, parent, false);
        return new TvUpdateViewHolder(view, listener, this);
    }

    @Override
    public Object getItem2(int position) {
        return product;
    }

    public void setProduct(VipProductItemInfo info) {
        product = info;
        price = info.price;

        // For example, a first product with maxNum 12 starts the count at 12; a later setProduct
        // leaves an already chosen count as it is.
        if (count == 0) {
            count = product.maxNum;
        }
    }

    public String getTotalPrice() {
        // Multiplies the month count by the parsed unit price and trims the result, e.g. count 3
        // with price "15" passes 3 and 15.0 to multiplyPrice.
        return VipUtils.trimPrice(VipUtils.multiplyPrice(count, VipUtils.parseFloatSafe(price)));
    }

    public int getMonthCount() {
        return count;
    }

    @Override
    public int getCount5() {
        // The row is always counted; if no product was set, getItem2 returns null and bindData
        // leaves the views unchanged.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    static class TvUpdateViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {

        private TextView titleText;
        private TextView monthText;
        private TextView maxText;
        private ImageView decreaseButton;
        private ImageView increaseButton;

        private VipBuyPanelAdapter.BuyPanelCallback listener;
        private String price;
        private String originalPrice;

        private TvUpdateAdapter owner;
        private Context context;

        private int maxCount;

        public TvUpdateViewHolder(View view, VipBuyPanelAdapter.BuyPanelCallback listener, TvUpdateAdapter adapter) {
            super(view);

            context = view.getContext();
            owner = adapter;
            this.listener = listener;

            titleText = view.findViewById(R.id.text1);
            decreaseButton = view.findViewById(R.id.image1);
            increaseButton = view.findViewById(R.id.image2);
            monthText = view.findViewById(R.id.text4);
            maxText = view.findViewById(R.id.text5);

            decreaseButton.setOnClickListener(this);
            increaseButton.setOnClickListener(this);

            // Increase starts disabled with the inactive tint because the count starts at maxNum.
            increaseButton.setEnabled(false);
            updateButton(increaseButton, false, false);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipProductItemInfo) {
                maxCount = ((VipProductItemInfo) data).maxNum;
                // A maxNum of zero or less is treated as 1, so the upper bound is at least one
                // month.
                if (maxCount <= 0) {
                    maxCount = 1;
                }
                originalPrice = ((VipProductItemInfo) data).originalPrice;
                price = ((VipProductItemInfo) data).price;

                monthText.setText(String.format(context.getString(R.string.vip_tv_update_month), String.valueOf(owner.count)));
                maxText.setText(String.format(context.getString(R.string.vip_tv_update_max_decs), String.valueOf(maxCount)));
                titleText.setText(buildDiscountText());
            }
        }

        private CharSequence buildDiscountText() {
            String priceValue = String.format(context.getString(R.string.vip_tv_update_discount_decs_1), String.valueOf(price));
            String orignPriceValue = String.format(context.getString(R.string.vip_tv_update_discount_decs_2), String.valueOf(originalPrice));
            String warnText = context.getString(R.string.vip_tv_update_discount_decs_3);

            int color = ContextCompat.getColor(context, R.color.daynight_color_text_supplementary_dark);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            SpannableString ss = new SpannableString(orignPriceValue);
            // Both spans cover only the original-price segment, so in the combined text just that
            // part is greyed and struck through.
            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(priceValue).append(ss).append(warnText);

            return builder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Context context = v.getContext();

            if (id == R.id.image1) {
                // At count 1 a decrease tap only disables and greys the button; above 1 it
                // re-enables increase and decrements, e.g. maxCount 12 and count 12 become count
                // 11 with increase active.
                if (owner.count <= 1) {
                    decreaseButton.setEnabled(false);
                    updateButton(decreaseButton, true, false);
                    return;
                } else {
                    increaseButton.setEnabled(true);
                    updateButton(increaseButton, false, true);
                }

                owner.count -= 1;

            } else if (id == R.id.image2) {
                // At the maximum an increase tap disables and greys the button; below it, decrease
                // is re-enabled and the count grows by one.
                if (owner.count >= maxCount) {
                    increaseButton.setEnabled(false);
                    updateButton(increaseButton, false, false);
                    return;
                } else {
                    decreaseButton.setEnabled(true);
                    updateButton(decreaseButton, true, true);
                }

                owner.count += 1;
            }

            // Runs after either change, so the label always shows the count stored in the adapter.
            monthText.setText(String.format(context.getString(R.string.vip_tv_update_month), String.valueOf(owner.count)));

            if (null != listener) {
                // Uses the same formula as getTotalPrice, but with the unit price copied into this
                // holder at the last bind.
                String totalPrice = VipUtils.trimPrice(VipUtils.multiplyPrice(owner.count, VipUtils.parseFloatSafe(price)));
                listener.onChannelChanged(totalPrice);
            }
        }

        /**
         * left picks the decrease icon over the increase icon, and isActive picks the secondary
         * theme colour over the supplementary one; a fresh vector drawable is created on each
         * call.
         */
        private void updateButton(ImageView button, boolean left, boolean isActive) {
            if (null != button) {
                Context context = button.getContext();
                int ic_res = (left) ? R.drawable.ic_vector_vip_decrease : R.drawable.ic_vector_vip_increase;
                VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), ic_res, null);
                int colorRes = (isActive)
                        ? R.color.theme_color_secondary : R.color.daynight_color_text_supplementary_dark;

                if (drawable != null) {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
                    button.setImageDrawable(drawable);
                }
            }
        }
    }

}
