/*
 * Base adapter for lists of columns. It keeps the rows in one list, picks a row type from each
 * column's fields, and leaves creating row holders and handling row clicks to subclasses. Binding
 * puts the column on the row view as its tag and attaches shared click and long-click listeners,
 * and recycling removes those listeners again. When selection is on, a long press copies the row's
 * tag onto one reusable dialog, and confirming that dialog removes the favorite through the action
 * helper and drops it from the list. The adapter is the helper's action view and its listener, so
 * login checks and the helper's result callbacks come back here.
 */
package com.bilibili.column.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.ColumnResources;
import app.player.ColumnRouter;
import app.player.NetworkMonitor;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnFavorite;
import com.bilibili.column.helper.ColumnActionHelper;
import com.bilibili.column.ui.item.ColumnViewHolder;
import com.bilibili.column.ui.widget.MessageDialog;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class ColumnListAdapter extends RecyclerView.Adapter implements ColumnActionHelper.ActionView, ColumnActionHelper.ActionListener {
    /**
     * Row type for out-of-range positions, null columns and unknown templates.
     * createColumnViewHolder turns it into a hidden, zero-height holder instead of asking the
     * subclass for one.
     */
    private static final int EMPTY_TYPE = -2233;
    protected List<Column> columns;
    protected ColumnActionHelper favoriteHelper;
    protected Context context;
    private MessageDialog itemMenu;
    /**
     * Every bound row shares this listener. It hands the clicked view, whose tag is the bound
     * column, to the subclass hook.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemViewCreated(v);
        }
    };
    /**
     * Returns false while selection is off, so the long press is not consumed. Otherwise the row's
     * column tag is copied onto the dialog, which is how the confirm handler later knows what to
     * remove.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!selectable) {
                return false;
            }
            itemMenu.setTag(v.getTag());
            itemMenu.showMessage(ColumnResources.StringRes2.favorite_delete_menu_item);
            return true;
        }
    };
    private boolean selectable;

    public ColumnListAdapter(Context context) {
        this.context = context;
        selectable = false;
        columns = new ArrayList<>();
        // ThemeUtils.findActivity resolves the context to its activity for the helper. This
        // adapter is passed both as the action view and as the listener.
        favoriteHelper = new ColumnActionHelper(ThemeUtils.findActivity(context), this, this);
        itemMenu = new MessageDialog(context);
        itemMenu.setClickListener(new MessageDialog.DialogClickListener() {
            @Override
            protected void onClick(MessageDialog dialog) {
                // While offline nothing is removed. Only a toast is shown, and the dialog keeps
                // its tag.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    ToastHelper.showShort(dialog.getContext(), ColumnResources.StringRes2.no_network);
                } else {
                    Object obj = dialog.getTag();
                    // Only favorite rows can be removed this way; any other tag is left alone.
                    if (obj instanceof ColumnFavorite) {
                        ColumnFavorite favorite = (ColumnFavorite) obj;
                        if (favoriteHelper != null) {
                            favoriteHelper.removeFavorite(favorite.id);
                        }

                        // The hook and the full refresh run only when the object was still in the
                        // list.
                        if (columns.remove(obj)) {
                            onBindItem(favorite);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setColumns(List<? extends Column> dataList) {
        // Clears the same list instance, appends to it and refreshes once, also when the new
        // list is empty.
        if (columns != null) {
            columns.clear();
            if (dataList != null) {
                columns.addAll(dataList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds rows at the end and ignores null or empty input. An empty list before the call gets a
     * full refresh; otherwise only the new range is announced. For example, 10 existing rows plus
     * 5 new ones gives notifyItemRangeInserted(10, 5).
     */
    public void appendColumns(List<? extends Column> dataList) {
        if (columns == null || dataList == null || dataList.isEmpty()) {
            return;
        }
        int position = columns.size();
        columns.addAll(dataList);
        if (position == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position, dataList.size());
        }
    }

    /**
     * Works like appendColumns, but positions are shifted by one when a header sits above the
     * columns. With a header, 10 existing rows and 5 new ones, positions 11 to 15 are reported. A
     * position equal to the offset alone means the list was empty, which gets a full refresh.
     */
    public void insertColumns(List<? extends Column> dataList, boolean hasHeader) {
        if (columns == null || dataList == null || dataList.isEmpty()) {
            return;
        }
        int position = columns.size() + (hasHeader ? 1 : 0);
        columns.addAll(dataList);
        if (position == (hasHeader ? 1 : 0)) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position, dataList.size());
        }
    }

    public void clearColumns() {
        if (columns != null) {
            columns.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Every recycled holder is cast to ColumnViewHolder, so every holder this adapter creates must
     * be one.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindHolder((ColumnViewHolder<Column>) holder);
    }

    /**
     * Empty hook that receives a favorite right after it leaves the list and before the refresh.
     * Subclasses may override it.
     */
    public void onBindItem(Column column) {

    }

    public void unbindHolder(ColumnViewHolder<Column> holder) {
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColumn((ColumnViewHolder<Column>) holder, position);
    }

    /**
     * Out-of-range positions and null columns leave the holder untouched, so it keeps whatever it
     * showed before. bindExtra runs before bind.
     */
    public void bindColumn(ColumnViewHolder<Column> holder, int position) {
        if (columns == null || position >= columns.size() || position < 0) {
            return;
        }
        Column item = columns.get(position);
        if (item != null) {
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setOnLongClickListener(itemLongClickListener);
            holder.itemView.setTag(item);
            holder.bindExtra(item);
            holder.bind(item);
        }
    }

    /**
     * A non-empty recImage takes priority over templateId and gives type 999. Otherwise templates
     * 3 and 4 map to themselves, and any other template gives EMPTY_TYPE. For example, templateId
     * 3 with a recImage yields 999, and without one it yields 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getItemCount()) return EMPTY_TYPE;
        Column column = columns.get(position);
        if (column == null) return EMPTY_TYPE;

        if (!TextUtils.isEmpty(column.recImage)) {
            return 999;
        }
        switch (column.templateId) {
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return EMPTY_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColumnViewHolder(parent, viewType);
    }

    /**
     * EMPTY_TYPE gets a placeholder wrapping a plain View. Every other type, including 999, goes
     * to the subclass.
     */
    public ColumnViewHolder<Column> createColumnViewHolder(ViewGroup parent, int viewType) {
        return viewType != EMPTY_TYPE ? createItemViewHolder(parent, viewType) : EmptyColumnViewHolder.create(new View(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public boolean isLoggedIn() {
        return ensureLoggedIn();
    }

    /**
     * Returns true only for a logged-in account. Without a context it returns false at once. When
     * logged out, it opens the login screen through the router with 100 and returns false.
     */
    private boolean ensureLoggedIn() {
        if (context == null) {
            return false;
        }
        BiliAccount account = BiliAccount.getInstance(context.getApplicationContext());
        if (account.isLoggedIn()) {
            return true;
        }
        ColumnRouter.openLogin(context, 100);
        return false;
    }

    /**
     * Logs the account out on a bolts background thread, so the caller's thread does not run it;
     * the task's result is ignored.
     */
    @Override
    public void onLoginRequired() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BiliAccount.getInstance(context).logout();
                return null;
            }
        });
    }

    @Override
    public void onFollowStateChanged(boolean success, long upId, boolean following, String msg, boolean isAttention, boolean isMember) {
        /* empty */
    }

    @Override
    public void onLikeStateChanged(int code) {
        /* empty */
    }

    @Override
    public void onFavoriteStateChanged(boolean success, boolean isFavorite) {
        /* empty */
    }

    public abstract ColumnViewHolder<Column> createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Receives the row view on click, with the bound Column as its tag.
     */
    public abstract void onItemViewCreated(View view);

    /**
     * Placeholder row, hidden and given zero height so that unusable positions take no space. Its
     * bind and bindExtra do nothing.
     */
    public static class EmptyColumnViewHolder extends ColumnViewHolder<Column> {
        public static EmptyColumnViewHolder create(View itemView) {
            return new EmptyColumnViewHolder(itemView);
        }

        /** An empty row of its own in the given list. */
        public static EmptyColumnViewHolder create(ViewGroup parent) {
            return create(new View(parent.getContext()));
        }

        public EmptyColumnViewHolder(View itemView) {
            super(itemView);
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        @Override
        public void bind(Column item) {
        }

        @Override
        public void bindExtra(Column item) {
        }
    }

}
