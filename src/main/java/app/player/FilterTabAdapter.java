/*
 * Shows filter category tabs from a FilterPanel.FilterPanelView, reading each category and the
 * selected one from that source on every bind. The selected tab gets the highlight text color and
 * a visible underline, and the other tabs get the normal color and no underline. A tap forwards
 * the category to the source's onClick. As in FilterItemAdapter, the context serves only for
 * inflating and for resolving colors.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.studio.videoeditor.R;

import tv.danmaku.android.log.BLog;

public class FilterTabAdapter extends RecyclerView.Adapter {

    private FilterPanel.FilterPanelView filterSource;
    private Context context;

    public FilterTabAdapter(@NonNull Context context,
                            @NonNull FilterPanel.FilterPanelView filterSource) {
        this.context = context;
        this.filterSource = filterSource;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //基类强转型
        EditFxFilterTabViewHolder tabHolder =
                (EditFxFilterTabViewHolder) holder;
        bindTabItem(tabHolder, position);
    }

    @Override
    public int getItemCount() {
        if (filterSource == null) {
            return 0;
        }
        return filterSource.getSelectedGroupIndex();
    }

    @NonNull
    public EditFxFilterTabViewHolder createTabViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View tabView = inflater.inflate(R.layout.bili_app_list_item_upper_filter_tab, parent, false);
        return new EditFxFilterTabViewHolder(tabView);
    }

    public void bindTabItem(@NonNull final EditFxFilterTabViewHolder holder, int position) {
        final FilterCategory category =
                filterSource.getGroupAt(position);
        // A null category leaves the recycled tab with its previous label, style and listener.
        if (category == null) {
            BLog.e("FilterTabAdapter", "onBindViewHolder get item null at position " + position);
            return;
        }

        holder.labelView.setText(category.name);

        //根据item内容样式，对菜单样式渲染
        if (category.equals(filterSource.getSelectedGroup())) {
            //对于item，标签文字颜色为高亮色
            holder.labelView.setTextColor(getSelectedTextColor());
            // Underline visibility is set in both branches because holders are recycled between
            // selected and unselected tabs.
            holder.underline.setVisibility(View.VISIBLE);
        } else {
            //对于item，标签文字颜色为普通色
            holder.labelView.setTextColor(getNormalTextColor());
            holder.underline.setVisibility(View.GONE);
        }

        // Unlike filter items, a tab tap is forwarded even when this category is already selected.
        holder.itemView.setOnClickListener((v) -> filterSource.onClick(category));
    }

    /**
     * Colors are resolved through EditUtils on every bind and are not cached.
     */
    private int getSelectedTextColor() {
        return EditUtils.getColor(context, R.color.filter_tab_label_selected);
    }

    private int getNormalTextColor() {
        return EditUtils.getColor(context, R.color.filter_tab_label_normal);
    }
}
