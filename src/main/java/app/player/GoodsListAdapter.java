/*
 * Feeds a header/footer list with goods rows for order submission. Items come from setGoods, the
 * row count from getBodyCount, and each row is a GoodsViewHolder bound to one GoodslistItemBean
 * together with that bean's discountText.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.mall.domain.create.submit.GoodslistItemBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.create2.totalgoods2.GoodsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<GoodslistItemBean> goods = new ArrayList<>();
    private PageRouter pageContext;
    private boolean showDiscount = true;

    public GoodsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only this constructor stores a PageRouter, and body holders need one, so an adapter built
     * with the Context-only constructor creates no rows.
     */
    public GoodsListAdapter(PageRouter pageContext) {
        this.context = pageContext.getActivity();
        this.pageContext = pageContext;
    }

    /**
     * Replaces the list reference without notifying, so the caller must trigger a refresh; a null
     * list gives a body count of 0.
     */
    public void setGoods(List<GoodslistItemBean> goods) {
        this.goods = goods;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        if (context == null || pageContext == null) {
            return null;
        }
        return new GoodsViewHolder(LayoutInflater.from(context).inflate(ResourceIds10.LayoutRes2.mall_order_submit_goods_holder_layout, null), pageContext);
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
            goodsHolder.bindGoodsItem(goods.get(position), goods.get(position).discountText, position);
            // With the default of true, every bound row gets dimAllViews after its data is set;
            // setShowDiscount(false) skips that for rows bound afterward.
            if (showDiscount) {
                goodsHolder.dimAllViews();
            }
        }
    }

    public void setShowDiscount(boolean showDiscount) {
        this.showDiscount = showDiscount;
    }

    @Override
    public int getBodyCount() {
        return goods == null ? 0 : goods.size();
    }
}
