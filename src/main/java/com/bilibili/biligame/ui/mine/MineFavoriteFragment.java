/*
 * Lists the user's favourited strategy items, both articles and videos, as a paged list of
 * StrategyItemHolder rows fetched with getMyFavoriteList. Click listeners attached when each
 * holder is created read the BiligameStrategyPage from the clicked view's tag. These listeners
 * open the content, open the author's page, or open a menu whose only handled action removes the
 * favourite through cancelFavorite. Leaving the screen through these listeners sets needRefresh,
 * which onSafeResume uses to reload the list once. The adapter records an exposure under the
 * "user_collect" prefix for each row attached to the window, and releaseResources clears that
 * prefix.
 */
package com.bilibili.biligame.ui.mine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.player.ApiCall;
import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.ExceptionLogger;
import app.player.GameNavigator;
import app.player.NetworkMonitor;
import app.player.StrategyItemHolder;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.ButtonListDialog;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class MineFavoriteFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    /**
     * Set by the item and avatar listeners, and consumed in onSafeResume so that exactly one
     * reload happens after returning.
     */
    private boolean needRefresh = false;

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) contentView;
        initRecyclerView(recyclerView, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return newFavoriteAdapter();
    }

    protected FavoriteAdapter newFavoriteAdapter() {
        // Page size 20 is given to the adapter. Unlike the comment list, this request also sends
        // pageSize to the server.
        return new FavoriteAdapter(20);
    }

    @Override
    protected ApiCall<?> createRequest(final int page, final int pageSize, boolean flush) {
        GiftInfosCall call = getApiService().getMyFavoriteList(page, pageSize);
        // A flush request disables cache reads, so a forced reload cannot be answered from the
        // cache.
        call.setCacheReadable(!flush);
        call.enqueue(new PageCallback(this, page, pageSize));
        return call;
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(view, savedInstanceState);
        // space above each strategy item
        final int offset = getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                // Only strategy rows get the top gap; other holder types keep the default offsets.
                if (holder instanceof StrategyItemHolder) {
                    outRect.top = offset;
                }
            }
        });
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // super runs first so the base class's holder setup is kept before the strategy listeners
        // are added.
        super.onViewHolderCreated(holder);
        if (holder instanceof StrategyItemHolder) {
            StrategyItemHolder strategyItemHolder = (StrategyItemHolder) holder;
            SafeClickListener itemClickListener = new SafeClickListener(v -> {
                Object tag = v.getTag();
                if (tag != null && tag instanceof BiligameStrategyPage) {
                    // The flag is set before the type check, so even an item with an unhandled
                    // contentType causes a reload on return.
                    needRefresh = true;
                    final BiligameStrategyPage page = (BiligameStrategyPage) tag;
                    ReportHelper.getInstance(getContext())
                            .setGaData("1360101")
                            .setModule("track-subscribe")
                            .setValue("")
                            .setExtraSource(ReportParams.ofTitle(page.articleTitle))
                            .reportClick();

                    // contentType 2 opens the video by avId and also sends addStrategyPV without a
                    // callback. contentType 1 opens the article by articleId and strategyId. Any
                    // other value only reports the click.
                    if (page.contentType == 2) {
                        GameNavigator.openVideo(getContext(), page.avId);
                        getApiService().addStrategyPV().enqueue();
                    } else if (page.contentType == 1) {
                        GameNavigator.openStrategyDetail(getContext(), page.articleId, page.strategyId);
                    }
                }
            });
            strategyItemHolder.articleCover.setOnClickListener(itemClickListener);
            strategyItemHolder.articleTitle.setOnClickListener(itemClickListener);
            strategyItemHolder.playIcon.setOnClickListener(itemClickListener);
            strategyItemHolder.articleSummary.setOnClickListener(itemClickListener);

            SafeClickListener avatarClickListener = new SafeClickListener(v -> {
                Object tag = v.getTag();
                if (tag != null && tag instanceof BiligameStrategyPage) {
                    needRefresh = true;
                    // Both the avatar and the user name open the author's user centre by userId.
                    GameNavigator.openUserCenterById(getContext(), ((BiligameStrategyPage) tag).userId);
                }
            });
            strategyItemHolder.userAvatar.setOnClickListener(avatarClickListener);
            strategyItemHolder.userName.setOnClickListener(avatarClickListener);

            strategyItemHolder.menuIcon.setOnClickListener(new SafeClickListener(v -> {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }

                try {
                    if (tag instanceof BiligameStrategyPage) {
                        final BiligameStrategyPage page = (BiligameStrategyPage) tag;
                        ButtonListDialog dialog = new ButtonListDialog(v.getContext(), AppResources6.StyleRes2.TransparentBottomSheetDialogTheme);
                        dialog.setItems(v.getResources().getStringArray(AppResources6.Arrays2.biligame_mine_favorite_actions),
                                (di, which) -> {
                                    di.dismiss();
                                    // Only index 0 of biligame_mine_favorite_actions is handled;
                                    // any other choice just closes the sheet.
                                    switch (which) {
                                        case 0:
                                            cancelFavorite(page);
                                            break;
                                    }
                                });
                        dialog.show();
                    }
                } catch (Throwable t) {
                    ExceptionLogger.logError("MineFavoriteFragment", "open menu", t);
                }
            }));
        }
    }

    /**
     * Returns with a toast when offline. Otherwise it shows a progress dialog and sends
     * collectStrategy for the article with 0 as its second argument. On success the item is
     * removed from the adapter locally instead of reloading the list.
     */
    private void cancelFavorite(final BiligameStrategyPage page) {
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_none);
            return;
        }

        final TintProgressDialog progressDialog = TintProgressDialog.show(getContext(), null, getString(AppResources6.StringIds.biligame_comment_del_wait), true, false);

        wrapRequest(1, getApiService().collectStrategy(page.articleId, 0)).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BiligameApiResponse<JSONObject>) o);
            }

            public void handleResponse(BiligameApiResponse<JSONObject> response) {
                try {
                    // Closed first so the dialog also goes away on the early return below.
                    progressDialog.dismiss();
                    if (!isAdded() || getAdapter() == null) {
                        return;
                    }
                    // A detached fragment or missing adapter returns before this point, after the
                    // dialog has been closed.
                    if (response != null && response.isSuccess()) {
                        ((FavoriteAdapter) getAdapter()).removeItem(page);
                        // When the removed item was the last one, the empty tip replaces the list.
                        if (((FavoriteAdapter) getAdapter()).isEmpty()) {
                            showEmpty();
                        }
                    } else {
                        // A null response falls back to the generic network error text; otherwise
                        // the server's own message is shown.
                        ToastHelper.showShort(getContext(), response != null ? response.message : getString(AppResources6.StringIds.biligame_network_error));
                    }
                } catch (Throwable e) {
                    ExceptionLogger.logError("MineFavoriteFragment", "deleteFavorite onSuccess", e);
                }

            }

            @Override
            public void onError(Throwable t) {
                try {
                    progressDialog.dismiss();
                    if (!isAdded() || getAdapter() == null) {
                        return;
                    }
                    // A transport failure leaves the item in the list and only shows a toast.
                    ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_error);
                } catch (Throwable e) {
                    ExceptionLogger.logError("MineFavoriteFragment", "deleteFavorite onError", e);
                }
            }
        });
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(AppResources6.StringIds.biligame_mine_text_game_favorite_strategy);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (needRefresh) {
            needRefresh = false;
            resetList();
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Clears the exposure records kept under the "user_collect" prefix that reportBoundItem
        // adds to.
        ReportHelper.getInstance(getContext()).clearExposedPrefix("user_collect");
    }

    /**
     * Builds every row as a StrategyItemHolder, whatever the view type. It also keeps the
     * RecyclerView it is attached to, which reportBoundItem uses as the context for exposure
     * reports.
     */
    class FavoriteAdapter extends BaseListAdapter {

        private RecyclerView recyclerView;

        private FavoriteAdapter(int pageSize) {
            super(pageSize);
        }

        @Override
        public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createStrategyHolder(parent, viewType);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The reference is set on attach and cleared on detach, so exposure reporting works
            // only while the adapter is attached.
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            this.recyclerView = null;
        }

        public void reportBoundItem(@NonNull CallbackViewHolder holder) {
            // This method calls the base onViewAttachedToWindow itself, because the override below
            // delegates here without calling super.
            super.onViewAttachedToWindow(holder);
            if (holder instanceof StrategyItemHolder) {
                if (holder.itemView.getTag() != null) {
                    // Assumes the tag of a strategy row's item view is always a
                    // BiligameStrategyPage; a tag of another type would throw ClassCastException.
                    // The reported position is the adapter position at the moment the row is
                    // attached.
                    final BiligameStrategyPage tag = (BiligameStrategyPage) holder.itemView.getTag();
                    ReportHelper.getInstance(recyclerView.getContext())
                            .addExposure("user_collect",
                                    String.valueOf(holder.getAdapterPosition()),
                                    tag.aid, tag.articleTitle, tag.avId, "", "");
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // Casts every attached holder to CallbackViewHolder, so this adapter must only produce
            // holders of that type.
            reportBoundItem((CallbackViewHolder) holder);
        }

        public StrategyItemHolder createStrategyHolder(ViewGroup parent, int viewType) {
            // viewType is ignored; the holder gets this adapter so its rows can be bound through
            // it.
            return new StrategyItemHolder(parent, this);
        }
    }
}
