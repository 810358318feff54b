/*
 * Turns menu groups into views. Each group gets a holder with a title and a horizontal
 * RecyclerView of its visible items, and each item gets a holder showing its icon and title. The
 * outer adapter can serve a RecyclerView, but its create and bind methods are public, so a caller
 * can also build group views by hand in order. The hide-title flag and the click listener are
 * copied into each holder when it is created, so both must be set before holders are made. Item
 * holders tag their view with the item and report clicks to the shared listener, and groups filter
 * their items again whenever an item reports a change.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources17;
import app.player.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

class MenuGroupAdapter extends RecyclerView.Adapter {

    private List<MenuGroup2> groups = new ArrayList<>();
    private boolean hideGroupTitles = false;

    @Nullable
    private OnMenuItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((MenuGroupViewHolder) holder, position);
    }

    public MenuGroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        // The holder reads hideGroupTitles and itemClickListener now, so changing either later
        // does not affect holders that already exist.
        return MenuGroupViewHolder.create(parent, hideGroupTitles, itemClickListener);
    }

    public void bindGroup(MenuGroupViewHolder holder, int position) {
        MenuGroup2 group = getGroup(position);
        holder.bind(group);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    private MenuGroup2 getGroup(int position) {
        return groups.get(position);
    }

    public void setHideGroupTitles(boolean hideGroupTitles) {
        this.hideGroupTitles = hideGroupTitles;
    }

    /**
     * Copies the groups into this adapter's own list, so later edits to the caller's list are not
     * seen until the next call.
     */
    public void setGroups(List<MenuGroup2> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    public void setItemClickListener(@Nullable OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class MenuGroupViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private TextView titleView;
        private RecyclerView recyclerView;
        private MenuItemAdapter itemAdapter;
        @Nullable
        private MenuGroup2 group;

        private boolean hideTitle;

        // Re-filters the visible items whenever an item of the bound group changes.
        private MenuItem2.MenuItemChangeListener itemChangeListener = item -> {
            if (group != null) {
                // The changed item itself is not used; the whole bound group is filtered again, so
                // hiding one of five items leaves four shown.
                itemAdapter.setItems(getVisibleItems(group));
            }
        };

        static MenuGroupViewHolder create(
                ViewGroup parent, boolean hideTitle, @Nullable OnMenuItemClickListener clickListener) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(
                    AppResources17.LayoutIds.bili_app_list_item_super_menu_dialog_group,
                    parent, false);
            return new MenuGroupViewHolder(itemView, hideTitle, clickListener);
        }

        MenuGroupViewHolder(View group, boolean hideTitle, @Nullable OnMenuItemClickListener clickListener) {
            super(group);
            context = group.getContext();
            titleView = (TextView) group.findViewById(AppResources17.ResIds.title);
            recyclerView = (RecyclerView) group.findViewById(AppResources17.ResIds.recycler);
            this.hideTitle = hideTitle;
            // Items scroll sideways inside each group, and nested scrolling is turned off for this
            // inner list.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            itemAdapter = new MenuItemAdapter();
            itemAdapter.setClickListener(clickListener);
            recyclerView.setAdapter(itemAdapter);
        }

        void bind(MenuGroup2 group) {
            // A null group clears the bound group, so the change listener stops updating;
            // listeners already set on items stay in place.
            if (group == null) {
                this.group = null;
                return;
            }
            this.group = group;
            // Every item of the group gets this holder's change listener before the items are
            // shown.
            registerItemListeners();

            CharSequence title = group.getTitle();
            // The title shows only when it is non-empty and titles are not hidden; for example, a
            // titled group in a dialog that has a primary title stays untitled.
            boolean showTitle = !TextUtils.isEmpty(title) && !hideTitle;
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            if (showTitle) {
                titleView.setText(title);
                if (context.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    titleView.setGravity(Gravity.LEFT);
                    // Landscape centres the title, and portrait aligns it left with 22 dp left and
                    // 16 dp top padding. The list sits 12 dp below a shown title, or 16 dp from
                    // the top when there is none.
                    titleView.setPadding(dpToPx(22), dpToPx(16), 0, 0);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.topMargin = dpToPx(12);
                recyclerView.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.topMargin = dpToPx(16);
                recyclerView.setLayoutParams(layoutParams);
            }
            // Only items whose isVisible is true reach the item adapter; hidden items keep their
            // place in the group and can come back after a later change.
            itemAdapter.setItems(getVisibleItems(group));
        }

        private void registerItemListeners() {
            if (group != null) {
                for (MenuItem2 item : group.getItems()) {
                    item.setChangeListener(itemChangeListener);
                }
            }
        }

        private List<MenuItem2> getVisibleItems(MenuGroup2 group) {
            List<MenuItem2> visibleItems = new ArrayList<>();
            List<MenuItem2> items = group.getItems();
            for (MenuItem2 item : items) {
                if (item.isVisible()) {
                    visibleItems.add(item);
                }
            }
            return visibleItems;
        }

        /**
         * Uses the system display metrics, not this view's, and truncates the result; at density
         * 2.0, 16 dp gives 32 px.
         */
        public static int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, Resources.getSystem().getDisplayMetrics());
        }
    }

    static class MenuItemAdapter extends RecyclerView.Adapter {
        @Nullable
        private OnMenuItemClickListener clickListener;
        private List<MenuItem2> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MenuItemViewHolder) holder, position);
        }

        public MenuItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return MenuItemViewHolder.create(parent, clickListener);
        }

        public void setClickListener(@Nullable OnMenuItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void bindItem(MenuItemViewHolder holder, int position) {
            MenuItem2 item = getItem(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            String id = getItem(position).getId();
            // Each id maps to its String hash and a null id maps to 0, so different ids can share
            // a value.
            return id == null ? 0 : id.hashCode();
        }

        private MenuItem2 getItem(int position) {
            return items.get(position);
        }

        public void setItems(List<MenuItem2> items) {
            this.items.clear();
            this.items.addAll(items);
            // Takes a copy and redraws all item views; this runs on each group bind and each item
            // change.
            this.notifyDataSetChanged();
        }
    }

    static class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Nullable
        private OnMenuItemClickListener clickListener;
        private MenuItemView iconView;

        static MenuItemViewHolder create(ViewGroup parent, @Nullable OnMenuItemClickListener clickListener) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(
                    AppResources17.LayoutIds.bili_app_list_item_super_menu_dialog_menu,
                    parent, false);
            return new MenuItemViewHolder(itemView, clickListener);
        }

        MenuItemViewHolder(View item, @Nullable OnMenuItemClickListener clickListener) {
            super(item);
            this.clickListener = clickListener;
            iconView = (MenuItemView) item.findViewById(AppResources17.ResIds.item);
            item.setOnClickListener(this);
        }

        public void bind(MenuItem2 item) {
            // A null item leaves the view as it is, and a null icon leaves the current top icon
            // unchanged.
            if (item != null) {
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    iconView.setTopIcon(drawable);
                }
                iconView.setText(item.getTitle());
                // The item is stored as the view tag, and onClick reads it back to learn which
                // item was tapped.
                itemView.setTag(item);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                Object tag = v.getTag();
                // Clicks are ignored when no listener is set or no item is bound to the view.
                if (tag instanceof MenuItem2) {
                    clickListener.onMenuItemClick((MenuItem2) tag);
                }
            }
        }
    }
}
