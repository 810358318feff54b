package com.mall.ui.mine;

import android.app.Activity;
import android.view.ViewGroup;

import app.player.ResourceIds10.LayoutRes2;
import com.mall.domain.mine.MineIconListBean;
import com.mall.ui.TextSelectListener;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

/**
 * The mine page's row of order icons (all, to pay, to receive, to rate), each opening its order list
 * through the presenter.
 */
public class MineIconListAdapter extends HeaderFooterAdapter {
    private final Activity activity;
    private TextSelectListener listener;
    private MineIconListBean iconList;
    private boolean nightTheme;

    public MineIconListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(TextSelectListener listener, MineIconListBean iconList, boolean nightTheme) {
        this.listener = listener;
        this.iconList = iconList;
        this.nightTheme = nightTheme;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        MineIconViewHolder holder = new MineIconViewHolder(activity.getLayoutInflater().inflate(
                LayoutRes2.mall_mine_fun_icon_item, parent, false), url -> listener.onTextSelected(url));
        // the icons share the row's width
        if (getBodyCount() > 0 && parent.getWidth() > 0) {
            holder.itemView.getLayoutParams().width = parent.getWidth() / getBodyCount();
        }
        return holder;
    }

    @Override
    public int getBodyCount() {
        return iconList != null && iconList.lists != null ? iconList.lists.size() : 0;
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        ((MineIconViewHolder) holder).setNightTheme(nightTheme);
        ((MineIconViewHolder) holder).bind(iconList.lists.get(position), position);
    }
}
