/*
 * Shows a paged list of recommended up players, each with a follow button, inside a container
 * activity that gets its title from here. The paging base class calls `createRequest` for each
 * page. A follow click checks login and network, then sends a follow or unfollow request. On
 * success it flips the player's flag locally, redraws only that button, and records the player's
 * mid. `releaseResources` posts the recorded mids on the global event bus as one NotifyInfo with
 * key 5. This fragment also subscribes to those lists while its view exists, and passes one to the
 * base class only when a notified id is in its own items.
 */
package com.bilibili.biligame.ui.discover;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6.ColorRes2;
import app.player.AppResources6.DimenIds;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.CallbackViewHolder;
import app.player.GameNavigator;
import app.player.GlobalEventBus;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import app.player.PlayerItemHolder;
import com.squareup.otto.Subscribe;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameUpPlayer;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web.JavaScriptParams.NotifyInfo;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.lib.account.BiliAccount;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class UpPlayerFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {
    /**
     * Mids of players whose follow state changed here, stored as strings without duplicates. The
     * list is created on first use and set back to null on release.
     */
    private ArrayList<String> changedUserIds;

    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter is built by `onLoadError`, which returns a fresh `UpPlayerAdapter`.
        return onLoadError();
    }

    protected UpPlayerAdapter onLoadError() {
        return new UpPlayerAdapter();
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        initRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(StringIds.biligame_toolbar_title_up_player);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int size, boolean refresh) {
        ApiCall call = getApiService().getRecommendUpPlayerList(page, size);
        // The page number and refresh flag go to the callback, and the call is returned to the
        // base class.
        call.enqueue(new PageCountApiCallback(this, page, refresh));
        return call;
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(recyclerView, savedInstanceState);
        recyclerView.addItemDecoration(new DividerItemDecoration(ColorRes2.biligame_black_EE,
                1,
                getResources().getDimensionPixelOffset(DimenIds.biligame_dip_86),
                0));
        // Registered here and unregistered in `onSafeDestroyView`, so events arrive only while the
        // list view exists.
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        GlobalEventBus.getInstance().unregister(this);
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Posts only when at least one follow state changed. All ids go out in a single NotifyInfo
        // keyed 5, the same key `shouldNotify` accepts.
        if (!ListUtils.isListEmpty(changedUserIds)) {
            ArrayList<NotifyInfo> infoList = new ArrayList<>();
            NotifyInfo info = new NotifyInfo(5);
            info.messages = changedUserIds;
            infoList.add(info);
            GlobalEventBus.getInstance().post(infoList);
        }
        // Cleared so the same ids are not posted twice; `addChangedId` creates a new list on the
        // next change.
        changedUserIds = null;
    }

    private void addChangedId(String id) {
        if (changedUserIds == null) {
            changedUserIds = new ArrayList<>();
        }
        // The contains check keeps one entry per mid, even if the user toggles the same player
        // several times.
        if (!changedUserIds.contains(id)) {
            changedUserIds.add(id);
        }
    }

    @Override
    protected void onNotifyList(@NonNull ArrayList params) {
        if (getAdapter() == null) {
            return;
        }
        boolean containsAnyId = false;
        // Entries with no messages are skipped, and the loop stops at the first entry holding an
        // id shown in this list. If no entry matches, the event is ignored.
        for (Object item : params) {
            NotifyInfo info = (NotifyInfo) item;
            if (ListUtils.isListEmpty(info.messages)) {
                continue;
            }
            if (((UpPlayerAdapter) getAdapter()).hasAnyId(info.messages)) {
                containsAnyId = true;
                break;
            }
        }
        if (containsAnyId) {
            super.onNotifyList(params);
            // Ids recorded so far are dropped once the base class has handled the notify, so
            // `releaseResources` will not post them.
            if (changedUserIds != null) {
                changedUserIds.clear();
            }
        }
    }

    @Override
    public boolean shouldNotify(@NonNull NotifyInfo info) {
        return info.key == 5;
    }

    /**
     * Otto delivers any posted ArrayList to this method by its parameter type, and `handleNotify`
     * comes from the base class.
     */
    @Subscribe
    public void onEventNotify(ArrayList<NotifyInfo> params) {
        handleNotify(params);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder refHolder) {
        super.onViewHolderCreated(refHolder);
        if (refHolder instanceof PlayerItemHolder) {
            // One listener serves both the icon and the name. The tag holds the bound player, and
            // a null cast result makes the click do nothing.
            final SafeClickListener detailClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    BiligameUpPlayer up = (BiligameUpPlayer) ListUtils.cast(v.getTag());
                    if (up != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1490103")
                                .setModule("track-detail")
                                .reportClick();
                        GameNavigator.openUserCenter(getContext(), up.getMid());
                    }
                }
            };
            ((PlayerItemHolder) refHolder).iconView.setOnClickListener(detailClickListener);
            ((PlayerItemHolder) refHolder).nameView.setOnClickListener(detailClickListener);
            ((PlayerItemHolder) refHolder).actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    final BiligameUpPlayer player = (BiligameUpPlayer) ListUtils.cast(view.getTag());
                    if (null != player) {
                        if (!BiliAccount.getInstance(view.getContext()).isLoggedIn()) {
                            // A logged-out user is sent to login, and the click ends there without
                            // any retry afterwards.
                            GameNavigator.openLogin(getContext(), 100);
                            return;
                        }
                        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                            ToastHelper.showShort(getContext(), StringIds.biligame_network_none);
                            return;
                        }
                        ReportHelper.getInstance(getContext())
                                .setGaData(player.following ? "1490102" : "1490101")
                                .setModule("track-detail")
                                .reportClick();
                        // Action 2 is sent for a player who is already followed and 1 otherwise.
                        // The local flag changes only after the server reports success.
                        int action = player.following ? 2 : 1;
                        ApiCall<BiligameApiResponse<JSONObject>> call = wrapRequest(1,
                                ApiServiceFactory.createService(BiligameApiService.class)
                                        .modifyFollowStatus(player.getMid(), action, 251));
                        call.enqueue(new ResultCallback() {
                            public void handleResponse(BiligameApiResponse<JSONObject> response) {
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        player.following = !player.following;
                                        ((UpPlayerAdapter) getAdapter()).clickButtonById(player.getMid());
                                        addChangedId(String.valueOf(player.getMid()));
                                    } else {
                                        GameDialogHelper.showFollowErrorToast(getActivity(), response.code);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                handleResponse((BiligameApiResponse<JSONObject>) obj);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // HTTP and connection failures show the network toast; any other
                                // failure shows the generic follow-failure toast.
                                if (t instanceof HttpException
                                        || t instanceof ConnectException) {
                                    ToastHelper.showShort(getContext(), StringIds.biligame_network_exception);
                                } else {
                                    ToastHelper.showShort(getContext(), StringIds.biligame_follow_fail);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    static class UpPlayerAdapter extends BaseListAdapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // Routes every bind, with or without payloads, through `bindItem`, so partial updates
            // can skip the full bind.
            bindItem((CallbackViewHolder) holder, position, payloads);
        }

        @Override
        public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PlayerItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return PlayerItemHolder.create(LayoutInflater.from(parent.getContext()),
                    LayoutIds.biligame_item_up_player_list,
                    parent,
                    this);
        }

        /**
         * Finds the first item whose mid equals the given id and marks it changed with the
         * "button" payload, which `bindItem` turns into a button-only update. If nothing matches,
         * nothing happens.
         */
        private void clickButtonById(long id) {
            int size = items != null ? items.size() : 0;
            for (int i = 0; i < size; i++) {
                if (id == ((BiligameUpPlayer) items.get(i)).getMid()) {
                    notifyItemChanged(i, "button");
                    break;
                }
            }
        }

        /**
         * The ids arrive as strings, so each item's mid is converted before the lookup; mid 123
         * matches "123". A null item list counts as having no ids.
         */
        private boolean hasAnyId(@NonNull List<String> ids) {
            boolean hasId = false;
            int size = items != null ? items.size() : 0;
            for (int i = 0; i < size; i++) {
                if (ids.contains(String.valueOf(((BiligameUpPlayer) items.get(i)).getMid()))) {
                    hasId = true;
                    break;
                }
            }
            return hasId;
        }

        /**
         * With no payload the whole row is bound; with any payload only a PlayerItemHolder's
         * action button is refreshed from the item at that position.
         */
        public void bindItem(@NonNull CallbackViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.bindItemViewHolder(holder, position);
            } else {
                if (holder instanceof PlayerItemHolder) {
                    ((PlayerItemHolder) holder).updateActionButton((BiligameUpPlayer) items.get(position));
                }
            }
        }
    }
}
