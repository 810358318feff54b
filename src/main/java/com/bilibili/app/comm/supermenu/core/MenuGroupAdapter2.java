/*
 * Shows menu groups as a list of rows, and each row holds its own horizontal RecyclerView of item
 * buttons. The outer adapter copies the groups passed to setGroups and creates a GroupViewHolder
 * for each row. Each holder owns an ItemAdapter that gets the click listener current at the moment
 * the holder is created. On bind, a row registers a change listener on every item of its group, so
 * a later item change refilters the visible items and refreshes only that row. Clicks reach the
 * listener through the MenuItem2 stored as each item view's tag.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.AppResources17;
import app.player.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单分组列表的适配器
 */
public class MenuGroupAdapter2 extends RecyclerView.Adapter<MenuGroupAdapter2.GroupViewHolder> {

    /**
     * The adapter's own list: setGroups replaces its contents rather than the reference, so later
     * changes to a caller's list do not show up here.
     */
    private List<MenuGroup2> groups = new ArrayList<>();
    /**
     * Handed to each GroupViewHolder when it is created, so changing it later does not reach
     * holders that already exist.
     */
    @Nullable
    private OnMenuItemClickListener listener;

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        bindGroupHolder(holder, position);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return GroupViewHolder.create(parent, listener);
    }

    public void bindGroupHolder(GroupViewHolder viewHolder, int position) {
        // The last row is flagged so the portrait layout can give it a bottom margin; with three
        // groups, only position 2 gets isLast true.
        viewHolder.bind(getGroup(position), position == groups.size() - 1);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    private MenuGroup2 getGroup(int position) {
        return groups.get(position);
    }

    /**
     * Clears and then copies, and sends no change notification, so rows already on screen update
     * only when the adapter is next notified.
     */
    public void setGroups(List<MenuGroup2> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One row per group: a content layout that wraps a horizontal list of the group's visible
     * items.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private RecyclerView recyclerView;
        private ItemAdapter itemAdapter;
        private Context context;
        @Nullable
        private MenuGroup2 group;

        GroupViewHolder(View root, @Nullable OnMenuItemClickListener listener) {
            super(root);
            context = root.getContext();
            recyclerView = root.findViewById(AppResources17.ResIds.recycler);
            contentLayout = root.findViewById(AppResources17.ResIds.layout_content);
            // Horizontal so a group's items scroll sideways; nested scrolling is turned off so
            // this inner list does not dispatch nested scroll events to its parent.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            itemAdapter = new ItemAdapter();
            itemAdapter.setListener(listener);
            recyclerView.setAdapter(itemAdapter);
        }

        /**
         * Uses the system display metrics rather than the view's context, and truncates the
         * result. At density 2.75, 20dp gives 55.0, so 55px; at density 1.5, 7dp gives 10.5, which
         * becomes 10.
         */
        public static int dpToPx(int dp) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
            return (int) px;
        }

        static GroupViewHolder create(ViewGroup parent, @Nullable OnMenuItemClickListener listener) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources17.LayoutIds.bili_app_list_item_super_menu_view_group, parent, false), listener);
        }
        /**
         * A null group only clears the stored group; the listeners, items and margins from the
         * previous bind stay as they were.
         */
        void bind(MenuGroup2 group, boolean isLast) {
            if (group == null) {
                this.group = null;
            } else {
                this.group = group;

                // Every item, visible or not, gets the listener, so hiding or re-enabling one
                // later refilters this row.
                attachListeners();
                itemAdapter.setItems(getVisibleItems(group));

                boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                // In landscape the vertical margins are cleared and the content is centred. In
                // portrait the content starts at the leading edge, and only the last row gets a
                // 20dp bottom margin.
                if (landscape) {
                    ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) params).bottomMargin = 0;
                        ((RelativeLayout.LayoutParams) params).topMargin = 0;
                    }
                    contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    // setMargins also sets left, top and right to 0, while the else branch resets
                    // only bottomMargin. A recycled holder that was last therefore loses its extra
                    // space when it is rebound to another row.
                    if (isLast) {
                        ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, dpToPx(20));
                    } else {
                        ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).bottomMargin = 0;
                    }
                    contentLayout.setGravity(Gravity.START);
                }
            }
        }

        /**
         * Reads the group field when it is called, so it always refilters whichever group the
         * holder currently shows.
         */
        private MenuItem2.MenuItemChangeListener itemListener = item -> {
            if (group != null) {
                itemAdapter.setItems(getVisibleItems(group));
            }
        };

        /**
         * For ShareMenuItem this replaces any earlier listener, so a change to an item refreshes
         * only the holder that bound it most recently.
         */
        private void attachListeners() {
            if (group != null) {
                for (MenuItem2 item : group.getItems()) {
                    item.setChangeListener(itemListener);
                }
            }
        }

        /**
         * Keeps the group's order, and an item is shown only when isVisible returns true; for
         * ShareMenuItem that means it is enabled.
         */
        private List<MenuItem2> getVisibleItems(MenuGroup2 group) {
            List<MenuItem2> visibleItems = new ArrayList<>();
            for (MenuItem2 item : group.getItems()) {
                if (item.isVisible()) {
                    visibleItems.add(item);
                }
            }
            return visibleItems;
        }

    }

    /**
     * One button in a group's row; its click handler reads the bound item back from the view tag
     * rather than from a field.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MenuItemView menuItemView;
        @Nullable
        private OnMenuItemClickListener listener;

        ItemViewHolder(View root, @Nullable OnMenuItemClickListener listener) {
            super(root);
            this.listener = listener;
            menuItemView = root.findViewById(AppResources17.ResIds.item);
            root.setOnClickListener(this);
        }

        /**
         * A null item leaves the text and tag from the previous bind. The icon is set only when it
         * is non-null, so a recycled view can keep an earlier item's icon.
         */
        public void bind(MenuItem2 item) {
            if (item != null) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    menuItemView.setTopIcon(icon);
                }
                menuItemView.setText(item.getTitle());
                // onClick dispatches on this tag.
                itemView.setTag(item);
            }
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when there is no listener, or when the tag is not a MenuItem2, for
            // example on a view that was never bound.
            if (listener != null) {
                Object tag = v.getTag();
                if (tag instanceof MenuItem2) {
                    listener.onMenuItemClick((MenuItem2) tag);
                }
            }
        }

        public static ItemViewHolder create(ViewGroup parent, @Nullable OnMenuItemClickListener listener) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources17.LayoutIds.bili_app_list_item_super_menu_view_menu, parent, false), listener);
        }
    }

    /**
     * Inner adapter for one group's row; it passes its listener to each ItemViewHolder when that
     * holder is created.
     */
    static class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<MenuItem2> items = new ArrayList<>();

        @Nullable
        private OnMenuItemClickListener listener;

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(parent, listener);
        }

        public void bindItemHolder(ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * A null id maps to 0 and any other id to its string hash, so two items can end up with
         * the same id.
         */
        @Override
        public long getItemId(int position) {
            String id = getItem(position).getId();
            return id == null ? 0 : id.hashCode();
        }

        private MenuItem2 getItem(int position) {
            return items.get(position);
        }

        /**
         * Copies the list and redraws the whole row, because no per-item changes are computed.
         */
        public void setItems(List<MenuItem2> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setListener(@Nullable OnMenuItemClickListener listener) {
            this.listener = listener;
        }
    }
}
