/*
 * Feeds a list of CouponCode items into the body section of a header/footer adapter, with one
 * CouponViewHolder per coupon. The optional view model is passed to every holder so that row taps
 * can also reach it.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.domain.create.presale.CouponCode;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.create2.coupon.CouponViewModel;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends HeaderFooterAdapter {
    private List<CouponCode> coupons = new ArrayList<>();
    private CouponViewModel viewModel;

    /**
     * Without a view model, row taps still post the bus event but skip the LiveData update.
     */
    public CouponListAdapter() {
    }

    public CouponListAdapter(CouponViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setCoupons(List<CouponCode> coupons) {
        // The list is kept by reference, not copied. A null list is accepted and gives zero body
        // rows.
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_create_coupon_list_item, parent, false), viewModel);
    }

    @Override public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof CouponViewHolder) {
            ((CouponViewHolder) holder).bind(coupons.get(position));
        }
    }

    @Override public int getBodyCount() {
        // Null is treated as an empty list.
        return coupons == null ? 0 : coupons.size();
    }
}
