/*
 * Shows home-page category or block items in a RecyclerView, with one layout for the whole
 * adapter. The type passed at construction, not the viewType from RecyclerView, decides which
 * holder is built and which bean class each item is cast to. onCreateViewHolder and
 * onBindViewHolder both route through the same switch on type.
 */
package app.player;

import com.mall.ui.base.BaseViewHolder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeBlockBean;
import com.mall.domain.home2.bean.HomeCategoryBean;
import com.mall.ui.home2.view.HomeFragmentV2;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryAdapter<T> extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private HomeFragmentV2 fragment;

    private List<T> items;

    private int type;

    public HomeCategoryAdapter(HomeFragmentV2 fragment, int type) {
        this.items = new ArrayList();
        this.type = type;
        this.fragment = fragment;
        // The inflater comes from the application context held by MallContext rather than from the
        // parent view.
        this.inflater = LayoutInflater.from(MallContext.getInstance().getApplication().getApplicationContext());
    }

    /**
     * Swaps the list reference and refreshes every row; passing null makes getItemCount report 0.
     */
    public void setItems(List<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        BaseViewHolder holder;
        // Type 0 builds a HomeCategoryHolder and type 1 a HomeBlockHolder; any other type logs the
        // received viewType and returns null.
        switch (this.type) {
            case 0:
                holder = new HomeCategoryHolder(this.fragment, this.inflater.inflate(ResourceIds10.LayoutRes2.mall_home_category_item_v2, null));
                break;
            case 1:
                holder = new HomeBlockHolder(this.fragment, this.inflater.inflate(ResourceIds10.LayoutRes2.mall_home_blocks_item, null));
                break;
            default:
                Log.e("HomeCategoryAdapter", "unknown viewType: " + i + " for HomeCategoryAdapter");
                holder = null;
                break;
        }
        return holder;
    }

    public void bindViewHolder(BaseViewHolder holder, int i) {
        // The cast follows type: with type 0 each item must be a HomeCategoryBean and with type 1
        // a HomeBlockBean, otherwise the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                if (holder instanceof HomeCategoryHolder) {
                    ((HomeCategoryHolder) holder).bind((HomeCategoryBean) this.items.get(i), i);
                    return;
                }
                return;
            case 1:
                if (holder instanceof HomeBlockHolder) {
                    ((HomeBlockHolder) holder).bind((HomeBlockBean) this.items.get(i), i);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((BaseViewHolder) holder, i);
    }
}
