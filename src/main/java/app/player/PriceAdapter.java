/*
 * Lists the purchasable VIP products, one row each, with the current price. Promoted items also
 * get a discount label and a struck-through original price. setProducts copies the non-null
 * entries of a list into products, and getCount5 and getItem2 expose them by local position. Each
 * PriceViewHolder reports a tapped product to the BuyPanelCallback through onProductChanged; the
 * callback decides what changes.
 */
package app.player;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipProductItemInfo;
import com.bilibili.app.vip.vip.buy.buypanel.VipBuyPanelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *价格选择
 */
public class PriceAdapter extends RenderableSection {

    private List<VipProductItemInfo> products = new ArrayList<>();

    private int viewType;
    private VipBuyPanelAdapter.BuyPanelCallback listener;

    public PriceAdapter(int tp, VipBuyPanelAdapter.BuyPanelCallback listener) {
        viewType = tp;
        this.listener = listener;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_layout_vip_buy_price_item, parent, false);
        return new PriceViewHolder(view, listener);
    }

    @Override
    public Object getItem2(int position) {
        // toLocalPosition maps the outer adapter position into this section; an out-of-range index
        // yields null, which bindData ignores because it is not a VipProductItemInfo.
        final int relativePosition = toLocalPosition(position);

        if (relativePosition < 0 || relativePosition >= products.size()) {
            return null;
        }

        return products.get(relativePosition);
    }

    public void setProducts(List<VipProductItemInfo> list) {
        // When VipUtils.isNotEmpty rejects the list, the previous products are kept unchanged
        // rather than cleared.
        if (products != null && VipUtils.isNotEmpty(list)) {
            products.clear();
            for (int i = 0; i < list.size(); i++) {
                VipProductItemInfo item = list.get(i);
                if (null != item) {
                    products.add(item);
                }
            }
        }
    }

    @Override
    public int getCount5() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    static class PriceViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        private TextView nameText;
        private TextView originalPriceText;
        private TextView priceText;
        private TextView discountText;
        private VipBuyPanelAdapter.BuyPanelCallback listener;

        public PriceViewHolder(final View itemView, VipBuyPanelAdapter.BuyPanelCallback listener) {
            super(itemView);
            this.listener = listener;

            nameText = itemView.findViewById(R.id.text1);
            originalPriceText = itemView.findViewById(R.id.text3);
            priceText = itemView.findViewById(R.id.text2);
            discountText = itemView.findViewById(R.id.text4);

            // The strike-through flag is set once per holder, so every text later put in this view
            // is drawn struck through.
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipProductItemInfo) {
                final VipProductItemInfo info = (VipProductItemInfo) data;

                nameText.setText(info.productName);

                priceText.setText(VipUtils.buildVipPriceText(itemView.getContext(),
                        VipUtils.trimPrice(info.price),
                        R.color.daynight_color_theme_pink,
                        0.6f,
                        1.0f));

                // Holders are recycled, so the non-promotion branch must hide the discount and
                // blank the original price left over from an earlier promoted item.
                if (info.checkPromotion()) {
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(info.discountRate);

                    originalPriceText.setText(VipUtils.buildVipPriceText(itemView.getContext(),
                            VipUtils.trimPrice(info.originalPrice),
                            R.color.daynight_color_text_supplementary_dark,
                            1.0f,
                            1.0f));

                } else {
                    discountText.setVisibility(View.GONE);
                    discountText.setText("");
                    originalPriceText.setText("");
                }

                // The highlighted state comes only from info.checkSelected; a tap here does not
                // change it and only notifies the callback.
                itemView.setSelected(info.checkSelected());

                // A new listener is set on each bind so it captures the product currently shown in
                // this recycled holder.
                itemView.setOnClickListener(v -> {
                    if (null != listener) {
                        listener.onProductChanged(info);
                    }
                });
            }
        }
    }

}
