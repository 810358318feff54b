/*
 * Shows one header row for switching between the normal VIP and TV VIP product types, with a
 * usage-range text for the chosen type. setProductType stores the type info and, once a holder
 * exists, pushes it to that holder so the selection and range text follow. The section has no row
 * when neither type is enabled. Tapping an unselected option flips the selection, reports a click
 * event and calls BuyPanelCallback.onTypeChanged with "vip" or "tv". productType must be set
 * before getCount5 or createViewHolder run, since both dereference it.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipBuyProductTypeInfo;
import com.bilibili.app.vip.vip.buy.buypanel.VipBuyPanelAdapter;

/**
 *正常会员和TV会员切换
 */
public class ProductTitleAdapter extends RenderableSection {


    private VipBuyProductTypeInfo productType;

    private int viewType;
    private VipBuyPanelAdapter.BuyPanelCallback listener;
    /**
     * Only the most recently created holder is kept, and setProductType updates only that one.
     */
    private ProductTitleViewHolder titleHolder;

    public ProductTitleAdapter(int tp, VipBuyPanelAdapter.BuyPanelCallback listener) {
        viewType = tp;
        this.listener = listener;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_layout_vip_product_title, parent, false);
        // The holder picks its initial selection from the type info current at creation time.
        titleHolder = new ProductTitleViewHolder(view, listener, productType);
        return titleHolder;
    }

    @Override
    public Object getItem2(int position) {
        return productType;
    }

    @Override
    public int getCount5() {
        // With both types disabled the header is not shown at all.
        if (!productType.isNormalEnable() && !productType.isTvEnable()) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public void setProductType(VipBuyProductTypeInfo type) {
        productType = type;
        if (null != titleHolder) {
            titleHolder.updateRange(type);
        }
    }

    static class ProductTitleViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        private VipBuyPanelAdapter.BuyPanelCallback listener;
        private VipBuyProductTypeInfo productType;
        private Context context;

        private TextView titleText;
        private TextView tvTitleText;
        private TextView rangeText;
        private LinearLayout normalOption;
        private LinearLayout tvOption;

        ProductTitleViewHolder(View view, VipBuyPanelAdapter.BuyPanelCallback listener, VipBuyProductTypeInfo type) {
            super(view);

            context = view.getContext();

            titleText = view.findViewById(R.id.text1);
            tvTitleText = view.findViewById(R.id.text3);
            rangeText = view.findViewById(R.id.text2);
            normalOption = view.findViewById(R.id.linearLayout1);
            tvOption = view.findViewById(R.id.linearLayout3);

            this.listener = listener;
            normalOption.setOnClickListener(this);
            tvOption.setOnClickListener(this);

            // Normal VIP wins when both types are enabled; if neither is enabled, no option is
            // selected and the range text is left as the layout provides it.
            if (type.isNormalEnable()) {
                setOptionSelected(true);
                rangeText.setText(context.getString(R.string.vip_use_range));
            } else if (type.isTvEnable()) {
                setOptionSelected(false);
                rangeText.setText(context.getString(R.string.tv_vip_use_range));
            }
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipBuyProductTypeInfo) {
                // Binding refreshes labels and enabled states only; the selection is set by the
                // constructor, updateRange and taps.
                productType = (VipBuyProductTypeInfo) data;

                titleText.setText(context.getString(R.string.vip_type_option));
                tvTitleText.setText(context.getString(R.string.tv_vip_type_option));

                normalOption.setEnabled(productType.isNormalEnable());
                tvOption.setEnabled(productType.isTvEnable());
            }
        }

        /**
         * The two options are always set to opposite states, so exactly one appears selected after
         * this call.
         */
        public void setOptionSelected(boolean isNormal) {
            normalOption.setSelected(isNormal);
            tvOption.setSelected(!isNormal);
        }

        public void updateRange(VipBuyProductTypeInfo type) {
            if (type.isNormalEnable()) {
                setOptionSelected(true);
                rangeText.setText(context.getString(R.string.vip_use_range));
            } else if (type.isTvEnable()) {
                setOptionSelected(false);
                rangeText.setText(context.getString(R.string.tv_vip_use_range));
            }
        }

        @Override
        public void onClick(View v) {
            // Only the two option layouts register this listener, so type becomes "vip" or "tv"
            // whenever the callback below is reached.
            String type = null;

            if (v.getId() == R.id.linearLayout1) {

                // Re-tapping the option that is already selected returns early without reporting
                // or calling the callback.
                if (normalOption.isSelected()) {
                    return;
                }
                setOptionSelected(true);
                rangeText.setText(context.getString(R.string.vip_use_range));

                VipReporter.reportBigPriceListClick();

                type = "vip";
            } else if (v.getId() == R.id.linearLayout3) {
                if (tvOption.isSelected()) {
                    return;
                }

                VipReporter.reportTvPriceListClick();
                setOptionSelected(false);
                rangeText.setText(context.getString(R.string.tv_vip_use_range));
                type = "tv";
            }

            if (null != listener) {
                // productType is the info from the last bind, so the callback receives the type
                // data the header currently shows.
                listener.onTypeChanged(type, productType);
            }
        }
    }

}
