/*
 * Drives a RecyclerView of tabs and keeps exactly one selected tab item, drawn with the selected
 * text colour and a visible underline while every other row gets the normal colour and no
 * underline. setData supplies the list and the initial selection. The selection then changes
 * either by a tap on a row, which also calls the OnTabSelectListener, or by selectTab, which only
 * moves the highlight. getTabIndexAt maps a content position to a tab index, which a caller can
 * pass to selectTab to keep the strip in step with scrolled content.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.CommonReportParams;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.EditStickerTabItem;

import java.util.List;

public class EditStickerTabAdapter extends RecyclerView.Adapter<EditStickerTabAdapter.TabViewHolder> {

    public EditStickerTabAdapter(Context context, OnTabSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedTab = null;
    }

    /**
     * Replaces the list reference and the selection together and rebinds every row; a selectedTab
     * that equals no item in the list leaves every row unhighlighted.
     */
    public void setData(List<EditStickerTabItem> tabItems, EditStickerTabItem selectedTab) {
        this.tabItems = tabItems;
        this.selectedTab = selectedTab;
        notifyDataSetChanged();
    }

    /**
     * Moves only the highlight: out-of-range positions and the tab already selected are ignored,
     * and unlike a tap the listener is not called.
     */
    public void selectTab(int position) {
        EditStickerTabItem selectedTab = getTabItem(position);
        if (selectedTab != null && !selectedTab.equals(this.selectedTab)) {
            this.selectedTab = selectedTab;
            notifyDataSetChanged();
        }
    }

    // Index of the last tab (from 1 on) whose start position is at or before the given position.
    public int getTabIndexAt(int position) {
        // Starts at 1 and the loop skips entry 0, so the result is never 0; a null list or a
        // single tab gives 1. Example: start positions 0, 0, 10, 25 and position 12 give 2,
        // because entries 1 and 2 match and the later one wins; position 30 gives 3.
        int index = 1;
        if (tabItems != null) {
            for (int i = 1; i < tabItems.size(); ++ i) {
                if (position >= tabItems.get(i).getStartPosition()) {
                    index = i;
                }
            }
        }
        return index;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.layout_editor_tab_item_view_holder, parent, false);
        return new TabViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final TabViewHolder holder, int position) {
        // getTabItem returns null for a position outside the list, and the row then keeps whatever
        // it was last bound with.
        final EditStickerTabItem tabItem = getTabItem(position);
        if (tabItem != null) {
            holder.label.setText(tabItem.getLabel());
            // Matching uses equals, so an item equal to the stored selection is highlighted even
            // when it is a different instance.
            if (tabItem.equals(selectedTab)) {
                holder.label.setTextColor(getSelectedTextColor());
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(getNormalTextColor());
                holder.underline.setVisibility(View.GONE);
            }
            // The lambda captures this row's item but reads selectedTab when the tap happens, so
            // tapping the tab that is already selected does nothing.
            holder.itemView.setOnClickListener(v -> {
                if (!tabItem.equals(selectedTab)) {
                    // Only tabs of type 2 are reported, and the report is made before the
                    // selection changes.
                    if (tabItem.getTabType() == 2) {
                        CommonReportParams.reportTabClick();
                    }
                    selectedTab = tabItem;
                    if (listener != null) {
                        listener.onTabSelected(tabItem);
                    }
                    // Every row is rebound so the previous tab loses its highlight and the tapped
                    // one gains it.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return tabItems == null ? 0 : tabItems.size();
    }

    @Nullable
    private EditStickerTabItem getTabItem(int position) {
        // Bounds-checked lookup shared by selectTab and binding; it returns null instead of
        // throwing for a null list or a position outside 0 to size minus 1.
        return tabItems != null && position >= 0 && position < tabItems.size() ? tabItems.get(position) : null;
    }

    private int getSelectedTextColor() {
        return ContextCompat.getColor(context, EditorResources.ColorRes2.filter_tab_label_selected);
    }

    private int getNormalTextColor() {
        return ContextCompat.getColor(context, EditorResources.ColorRes2.filter_tab_label_normal);
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        View underline;

        TabViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(EditorResources.IdRes2.tv_tab_label);
            underline = itemView.findViewById(EditorResources.IdRes2.tab_underline);
        }
    }

    public interface OnTabSelectListener {

        void onTabSelected(EditStickerTabItem item);
    }

    /**
     * Holds the exact list passed to setData, not a copy.
     */
    @Nullable private List<EditStickerTabItem> tabItems;
    /**
     * Null until setData or a tap sets it, and no row is highlighted while it is null.
     */
    @Nullable private EditStickerTabItem selectedTab;
    private OnTabSelectListener listener;
    private Context context;
}
