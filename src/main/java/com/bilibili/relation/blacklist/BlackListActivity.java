/*
 * Shows the signed-in user's blacklist and lets them remove an entry by swiping. onCreate builds
 * the loading view, the list and the swipe helper, then fetches the list. The shared callback then
 * swaps the loading view for the rows, an empty state or an error. A swipe removes the row locally
 * at once and offers undo in a Snackbar. The server removal is sent only when the Snackbar closes
 * without its action being tapped. The adapter keeps the last removed entry and its index so that
 * undo can put it back.
 */
package com.bilibili.relation.blacklist;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.bili.R;
import app.player.ToastHelper;

import com.bilibili.commons.time.FastDateFormat;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.relation.api.Attention;
import com.bilibili.relation.api.AttentionList;
import com.bilibili.relation.api.RelationApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

/**
 * 黑名单界面
 */
public class BlackListActivity extends BaseToolbarActivity {

    RecyclerView recyclerView;
    BlackListAdapter adapter;
    LoadingImageView loadingView;

    /**
     * One callback serves every list load. It reports itself as cancelled once the activity is
     * finishing.
     */
    ApiCallback<AttentionList> callback = new ApiCallback<AttentionList>() {
        @Override
        public void onDataSuccess(AttentionList attentionList) {
            // A null body, a null list and an empty list all show the same empty state.
            if (attentionList == null || attentionList.list == null || attentionList.list.size() == 0) {
                showEmpty();
            } else {
                hideLoading();
                adapter.replaceItems(attentionList.list);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            showError();
        }

        @Override
        public boolean isCancel() {
            return isFinishing();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_black_list);
        initToolbar();
        showBackButton();

        // This order matters. initSwipeToDelete calls addItemDecoration on recyclerView, so the
        // list must be built first. The callback fills adapter, so the adapter must exist before
        // the load starts.
        initLoadingView();
        initRecyclerView();
        initSwipeToDelete();
        loadBlackList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadBlackList() {
        // The loading spinner is started before the request and stopped by the callback's success
        // branch or its empty branch.
        showLoading();
        RelationApi.getBlackList2(BiliAccount.getInstance(this).getAccessKey(), callback);
    }

    private void removeFromBlacklist(long mid) {
        // 81 is passed as the from value. This callback checks isActivityDestroyed rather than
        // isFinishing. Only success gives feedback, a short toast; an error does nothing.
        RelationApi.removeFromBlackList(BiliAccount.getInstance(this).getAccessKey(),
                mid, 81, new ApiCallback<Void>() {
                    @Override
                    public boolean isCancel() {
                        return isActivityDestroyed();
                    }

                    @Override
                    public void onDataSuccess(@Nullable Void aVoid) {
                        ToastHelper.showShort(getApplicationContext(), R.string.blacklist_delete_message_success);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    private void initLoadingView() {
        loadingView = LoadingImageView.create((FrameLayout) findViewById(R.id.root_layout));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        // Places the loading view a third of the way down the screen; for example, a screen 1920
        // px tall gives a margin of 640.
        layoutParams.topMargin = (int) (getResources().getDisplayMetrics().heightPixels / 3);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new BlackListAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        recyclerView.setAdapter(adapter);
    }

    private void initSwipeToDelete() {
        // 不支持拖动，向左滑动删除
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, 4) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                     RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // The row leaves the adapter before any request is sent. The adapter
                        // remembers its item and position so the undo action can restore it.
                        final Attention attention = adapter.removeForSwipe(viewHolder);

                        String format = getApplicationContext().getResources().getString(R.string.blacklist_delete_message);
                        Snackbar snackbar = Snackbar.make(recyclerView, String.format(format, attention.uname), Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.blacklist_delete_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adapter.restoreRemoved();
                            }
                        });
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // Any close other than tapping undo sends the removal, including a
                                // timeout or a swipe-away. A newer Snackbar replacing this one
                                // also counts, as a consecutive dismissal. Tapping undo therefore
                                // never sends a request.
                                if (event != DISMISS_EVENT_ACTION) {
                                    //真正地从黑名单删除
                                    removeFromBlacklist(attention.mid);
                                }
                            }
                        });
                        snackbar.show();
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        if (!(viewHolder instanceof SwipeItemViewHolder)) {
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                            return;
                        }
                        SwipeItemViewHolder swipeItemViewHolder = (SwipeItemViewHolder) viewHolder;
                        // Only the front row (layout1) is translated by dX. The delete background
                        // (layout2) stays in place and shows through as the row slides away.
                        getDefaultUIUtil().onDraw(c, recyclerView, swipeItemViewHolder.itemHolder.itemView,
                                dX, dY, actionState, isCurrentlyActive);

                        // 滑动的时候显示被删除条目item
                        if (dX != 0) {
                            // Checking first avoids calling setVisibility on every animation frame
                            // of the swipe.
                            if (swipeItemViewHolder.deleteBackground.getVisibility() != View.VISIBLE) {
                                swipeItemViewHolder.deleteBackground.setVisibility(View.VISIBLE);
                            }
                        } else {
                            swipeItemViewHolder.deleteBackground.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        if (!(viewHolder instanceof SwipeItemViewHolder)) {
                            super.clearView(recyclerView, viewHolder);
                            return;
                        }
                        SwipeItemViewHolder swipeItemViewHolder = (SwipeItemViewHolder) viewHolder;
                        // Resets the front row's translation and hides the delete background. It
                        // then sets the card background colour on the row, so a recycled holder
                        // starts out looking normal.
                        getDefaultUIUtil().clearView(swipeItemViewHolder.itemHolder.itemView);
                        swipeItemViewHolder.deleteBackground.setVisibility(View.GONE);
                        int color = recyclerView.getContext().getResources().getColor(
                                R.color.daynight_color_background_card);
                        swipeItemViewHolder.itemHolder.itemView.setBackgroundColor(color);
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        // Together with onMove returning false, this means rows can never be
                        // reordered.
                        return false;
                    }
                });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemTouchHelper);
    }

    /**
     * Every state helper checks for null because loadingView is assigned only in initLoadingView.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setImageResource(R.drawable.img_holder_empty_style2);
            loadingView.showEmptyTips();
        }
    }

    public void showError() {
        if (loadingView != null) {
            loadingView.showError();
        }
    }

    static class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * An index of -1 and a null item mean there is nothing to undo. Only the most recent swipe
         * is kept, so each new swipe overwrites the one before.
         */
        int selectedIndex = -1;
        Attention removedAttention = null;

        List<Attention> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SwipeItemViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast always holds, because onCreateViewHolder creates only SwipeItemViewHolder.
            ItemViewHolder itemViewHolder = ((SwipeItemViewHolder) viewHolder).itemHolder;
            Attention item = items.get(position);
            ImageLoader.getInstance().loadImage(item.face, itemViewHolder.avatar);
            FastDateFormat fdf = FastDateFormat.getInstance(viewHolder.itemView.getResources().getString(R.string.blacklist_date_format), Locale.getDefault());
            // mtime is multiplied into milliseconds. The L suffix makes the product long, so an
            // int value such as 1,600,000,000 becomes 1,600,000,000,000 instead of overflowing.
            String mtime = fdf.format(item.mtime * 1000L);
            itemViewHolder.addTime.setText(viewHolder.itemView.getResources().getString(R.string.blacklist_modify_date, mtime));
            itemViewHolder.name.setText(item.uname);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }


        /**
         * Clears the list, then appends through appendItems, which redraws the whole list with
         * notifyDataSetChanged.
         */
        public void replaceItems(@NonNull List<Attention> newItems) {
            this.items.clear();
            appendItems(newItems);
        }

        public void appendItems(List<Attention> newItems) {
            this.items.addAll(newItems);
            notifyDataSetChanged();
        }

        public Attention removeForSwipe(RecyclerView.ViewHolder viewHolder) {
            // The current adapter position is used, not the position at bind time, so earlier
            // removals are accounted for. notifyItemRemoved then animates only that row.
            int position = viewHolder.getAdapterPosition();
            Attention item = items.get(position);
            items.remove(position);
            notifyItemRemoved(position);

            //这两个变量只为了实现“撤销”使用
            this.selectedIndex = position;
            this.removedAttention = item;
            return item;
        }

        /**
         * Puts the item back at its old index. For example, C swiped from [A,B,C,D] leaves
         * [A,B,D], and undo gives [A,B,C,D] again. The undo slots are then reset.
         */
        public void restoreRemoved() {
            items.add(selectedIndex, removedAttention);
            notifyItemInserted(selectedIndex);

            selectedIndex = -1;
            removedAttention = null;
        }
    }

    /**
     * Wraps one inflated layout with two children. layout1 is the visible row, held in an
     * ItemViewHolder, and layout2 is the delete background revealed during a swipe.
     */
    static class SwipeItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder itemHolder;
        View deleteBackground;

        public SwipeItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_black_list_swipe_item, parent, false));
            itemHolder = new ItemViewHolder(itemView.findViewById(R.id.layout1));
            deleteBackground = itemView.findViewById(R.id.layout2);
        }
    }

    /**
     * Used only to look up the avatar, name and time views inside layout1. It is never handed to
     * the adapter as a holder of its own.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView addTime;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            addTime = (TextView) itemView.findViewById(R.id.add_time);
        }
    }

}
