/*
 * Shows buyers as body rows of a HeaderFooterAdapter and forwards row events to an outer
 * BuyerActionListener. The row type comes from each element. A BuyerItemBean gets type 1001 and a
 * BuyerViewHolder. Anything else gets -1, for which createBodyViewHolder returns null and
 * bindBodyViewHolder does nothing. Each bound holder reports to this adapter, so onSelect can
 * record the selected id before passing the event on. setItems swaps the list and the selection
 * together.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.MallResources.LayoutRes2;

import com.mall.domain.buyer.BuyerItemBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * FEATURE 购买人列表 Adapter
 */

public class BuyerListAdapter extends HeaderFooterAdapter implements BuyerActionListener { // 购买人列表适配器

    private ArrayList items = new ArrayList(); // 购买人列表
    /**
     * A weak reference, so the adapter never holds the Context alive. Once it is gone, no holders
     * are created.
     */
    private WeakReference<Context> contextRef; // 所在 Context 的弱引用

    private BuyerActionListener actionListener; // 事件监听

    private long selectedId; // 已选购买人 id

    public BuyerListAdapter(Context context) { // 构造函数
        contextRef = new WeakReference<>(context);
    }

    public void setItems(ArrayList items, long selectedId) { // 设置列表
        // Kept by reference. A null list makes getBodyCount report 0.
        this.items = items;
        this.selectedId = selectedId;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) { // 创建并返回列表中 ViewHolder
        BaseViewHolder viewHolder = null;
        if (contextRef == null || contextRef.get() == null) {
            return viewHolder;
        }

        switch (viewType) {
            case 1001: // 正常购买人
                // Inflating against the parent without attaching lets the item's XML layout
                // parameters take effect.
                View buyerItemView = LayoutInflater.from(contextRef.get()).inflate(LayoutRes2.mall_submit_customer_list_item, parent, false);
                viewHolder = new BuyerViewHolder(buyerItemView);
                break;
            default:
                // 其他类型
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) { // 绑定 ViewHolder
        // The type is worked out again from the element, so binding happens only while the element
        // is still a BuyerItemBean.
        int viewType = getItemType(position);
        switch (viewType) {
            case 1001: // 正常购买人
                if (holder instanceof BuyerViewHolder) {
                    BuyerViewHolder viewHolder = (BuyerViewHolder) holder;
                    viewHolder.bind((BuyerItemBean) items.get(position), selectedId);
                    viewHolder.setListener(this);
                    // The last buyer row hides its divider. With 4 items, position 3 hides it.
                    if (position == items.size() - 1) {
                        viewHolder.hideDivider();
                    }
                }
                break;
            default:
                // 其他类型
                break;
        }
    }

    @Override
    public int getBodyCount() { // 返回列表数量
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemType(int position) {
        // instanceof is false for null, so a null element yields -1, and so does any other class.
        if (items.get(position) instanceof BuyerItemBean) {
            return 1001;
        } else {
            return -1;
        }
    }

    @Override
    public void onEditClick(BuyerItemBean item) {
        if (actionListener != null) {
            actionListener.onEditClick(item);
        }
    }

    public void setActionListener(BuyerActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onSelect(BuyerItemBean item) {
        // A null buyer leaves selectedId as it was, but the call is still forwarded.
        if (item != null) {
            this.selectedId = item.id;
        }
        if (actionListener != null) {
            actionListener.onSelect(item);
        }
    }

    @Override
    public void onDelete(BuyerItemBean item) {
        if (actionListener != null) {
            actionListener.onDelete(item);
        }
    }
}
