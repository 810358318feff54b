/*
 * Shows gift search results for a keyword, grouped by game, on a layer that swallows every touch
 * so the views beneath it get none. `search` serves a keyword from a five-entry LRU cache or
 * starts a network request. Before either, it cancels the previous call, and the callback drops
 * any response whose call was cancelled, so only the latest keyword's result is drawn. Clicks on a
 * row open the game, its gift list or a gift's detail and mark the list stale. Claim buttons check
 * login and the server time before opening the claim dialog. On resume, a stale list or a
 * successful login evicts that keyword's cache entry and reloads it.
 */
package com.bilibili.biligame.ui.discover;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.ApiServiceFactory;
import app.player.ApiCall;
import app.player.AppResources6.DimenIds;
import app.player.AppResources6.IdRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.CallbackViewHolder;
import app.player.CaptchaResultListener;
import app.player.DownloadUtils;
import app.player.GameNavigator;
import app.player.ItemAdapter2;
import tv.danmaku.android.util.StringParseUtils;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameGift;
import com.bilibili.biligame.api.BiligameGiftGame;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.biligame.widget.dialog.GiftDialogLauncher;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class GiftSearchFragment extends SafeFragment
        implements View.OnTouchListener, CaptchaResultListener, ItemAdapter2.ItemListener {
    private RecyclerView recyclerView;
    /**
     * Server timestamp from the last successful response; `showGiftDialog` compares each gift's
     * code start against it, and it stays 0 until a response arrives.
     */
    private long serverTime;
    private GiftGroupAdapter adapter;
    private GiftDialogLauncher dialog;
    private ImageView emptyView;
    private String keyword;
    /**
     * The most recent gift-list call; `search`, `requestGiftList` and `reset` cancel it when it is
     * still running.
     */
    private ApiCall request;
    /**
     * needRefreshOnResume is set when a click leaves for another page; needLoginRefresh is set
     * when a claim sent the user to log in. `onSafeResume` reads both.
     */
    private boolean needRefreshOnResume, needLoginRefresh;

    /**
     * Holds results for up to five keywords, one entry per keyword. An empty list is cached too,
     * so searching it again shows the empty view without a request.
     */
    private LruCache<String, List<BiligameGiftGame>> cache = new LruCache<>(5);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.biligame_fragment_search_gift, container, false);
        // The touch listener returns true, so touches stop at this view.
        rootView.setOnTouchListener(this);
        return rootView;
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(IdRes2.empty_iv);
        recyclerView = view.findViewById(IdRes2.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new GiftGroupAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item except the first and last adapter positions gets a 12dip top gap;
                // with 4 items, positions 1 and 2 get it.
                int position = parent.getChildAdapterPosition(view);
                if (position != 0 && position != state.getItemCount() - 1) {
                    outRect.top = getResources().getDimensionPixelSize(DimenIds.biligame_dip_12);
                }
            }
        });
        // Only the keyword is restored; the result list is not, and a later `search` or refresh
        // must load it.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("key_keyword");
            BLog.e("GiftSearchFragment", "onViewCreated savedInstanceState mKeyword " + keyword);
        }
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeSaveInstanceState(@NonNull Bundle outState) {
        super.onSafeSaveInstanceState(outState);
        outState.putString("key_keyword", keyword);
        BLog.e("GiftSearchFragment", "onSaveInstanceState mKeyword " + keyword);
    }

    /**
     * Records the keyword first, so `onSafeResume` and the saved state use it even when the
     * results come from cache.
     */
    public void search(final String keyword) {
        this.keyword = keyword;
        List<BiligameGiftGame> giftGames = cache.get(keyword);
        if (giftGames != null) {
            // A request still running for an older keyword is cancelled, so its late response
            // cannot overwrite the cached result shown now.
            if (request != null && !request.isCanceled()) {
                request.cancel();
            }
            adapter.hideLoading();
            adapter.setGroups(giftGames);
            if (giftGames.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // On a cache miss, old groups are cleared and a spinner is shown until
            // `requestGiftList` answers.
            adapter.showLoading();
            adapter.clearGroups();
            requestGiftList(keyword);
        }
    }

    private void requestGiftList(@NonNull final String keyword) {
        // The empty view is hidden at the start of each request; only an empty result or an error
        // shows it again.
        emptyView.setVisibility(View.GONE);
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        ApiCall<BiligameApiResponse<BiligamePage<BiligameGiftGame>>> call =
                ApiServiceFactory.createService(BiligameApiService.class)
                        .getGiftListByKeyword(keyword);
        // The callbacks test the captured `call`, not the `request` field, so a response checks
        // its own call even after `request` points to a newer one.
        call.enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((BiligameApiResponse<BiligamePage<BiligameGiftGame>>) obj);
            }

            public void handleResponse(final BiligameApiResponse<BiligamePage<BiligameGiftGame>> response) {
                // A response that arrives while the fragment is not visible, or after its call was
                // cancelled, is dropped, so nothing is cached and the loading state is left as is.
                if (!GiftSearchFragment.this.isVisible() || call.isCanceled()) {
                    return;
                }
                adapter.hideLoading();
                // On a failed response, only the spinner is hidden: the list stays cleared, the
                // empty view stays hidden, and nothing is cached.
                if (response.isSuccess()) {
                    serverTime = response.ts;
                    // setGroups is given the list even when it is null; only a non-null list is
                    // cached, so a null result is fetched again next time.
                    adapter.setGroups(response.data.list);
                    if (response.data.list != null) {
                        cache.put(keyword, response.data.list);
                    }
                    if (response.data.list == null || response.data.list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // A cancelled call fails too; its keyword is no longer shown.
                if (call.isCanceled()) {
                    return;
                }
                emptyView.setVisibility(View.VISIBLE);
                adapter.hideLoading();
            }
        });
        // Stored after `enqueue` so that the next search or `reset` can cancel this call.
        request = call;
    }

    /**
     * Cancels any pending request and blanks the screen; the keyword and the cache are kept.
     */
    public void reset() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        adapter.hideLoading();
        adapter.clearGroups();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder refHolder) {
        // Only group rows get click handlers; any other holder type is left alone.
        if (!(refHolder instanceof GiftGroupAdapter.GroupViewHolder)) {
            return;
        }
        final GiftGroupAdapter.GroupViewHolder holder = (GiftGroupAdapter.GroupViewHolder) refHolder;
        // Listeners are set once, when the holder is created, and read the tags at click time.
        // This way a recycled holder acts on the data bound last: the item view's tag holds the
        // game, and each detail view's tag holds its gift.
        holder.moreView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                GameNavigator.openGiftList(getContext(), game.gameBaseId);
                // Set so that returning from that page evicts this keyword from the cache and
                // reloads it.
                needRefreshOnResume = true;
            }
        });
        holder.root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                // Game detail takes the id as an int parsed from the string gameBaseId, while the
                // gift list above receives the string as is.
                GameNavigator.openGameDetail(getContext(), StringParseUtils.parseInt(game.gameBaseId));
                needRefreshOnResume = true;
            }
        });
        holder.detail1.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGift gift = (BiligameGift) holder.detail1.getTag();
                GameNavigator.openGiftDetail(getContext(), gift.giftInfoId);
                needRefreshOnResume = true;
            }
        });
        // Each Get button claims the gift on its matching detail view and sets no refresh flag.
        holder.detail1Get.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                BiligameGift gift = (BiligameGift) holder.detail1.getTag();
                showGiftDialog(game, gift);
            }
        });
        holder.detail2.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGift gift = (BiligameGift) holder.detail2.getTag();
                GameNavigator.openGiftDetail(getContext(), gift.giftInfoId);
                needRefreshOnResume = true;
            }
        });
        holder.detail2Get.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                BiligameGift gift = (BiligameGift) holder.detail2.getTag();
                showGiftDialog(game, gift);
            }
        });
        holder.detail3.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGift gift = (BiligameGift) holder.detail3.getTag();
                GameNavigator.openGiftDetail(getContext(), gift.giftInfoId);
                needRefreshOnResume = true;
            }
        });
        holder.detail3Get.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                BiligameGift gift = (BiligameGift) holder.detail3.getTag();
                showGiftDialog(game, gift);
            }
        });
        holder.detail4.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGift gift = (BiligameGift) holder.detail4.getTag();
                GameNavigator.openGiftDetail(getContext(), gift.giftInfoId);
                needRefreshOnResume = true;
            }
        });
        holder.detail4Get.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                BiligameGift gift = (BiligameGift) holder.detail4.getTag();
                showGiftDialog(game, gift);
            }
        });
        holder.detail5.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGift gift = (BiligameGift) holder.detail5.getTag();
                GameNavigator.openGiftDetail(getContext(), gift.giftInfoId);
                needRefreshOnResume = true;
            }
        });
        holder.detail5Get.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BiligameGiftGame game = (BiligameGiftGame) holder.itemView.getTag();
                BiligameGift gift = (BiligameGift) holder.detail5.getTag();
                showGiftDialog(game, gift);
            }
        });
    }

    /**
     * When logged out, opens login (request code 100) and flags a refresh. When logged in, it
     * warns if the gift's code has not begun by `serverTime`, and otherwise opens the claim dialog
     * with this fragment as its listener. The dialog is kept in a field so `onSafeDestroy` can
     * dismiss it.
     */
    private void showGiftDialog(BiligameGiftGame game, BiligameGift gift) {
        if (BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
            if (gift.isCodeBeginAfter(serverTime)) {
                ToastHelper.showShort(getContext(), getString(StringIds.biligame_gift_early));
            } else {
                dialog = new GiftDialogLauncher(getContext(), gift.giftInfoId,
                        game.gameBaseId, game.gameName, game.androidPkgName,
                        DownloadUtils.isOtherPackageInstalled(getContext(),
                                game.androidPkgName), this, null);
                dialog.show();
            }
        } else {
            GameNavigator.openLogin(getContext(), 100);
            needLoginRefresh = true;
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (needRefreshOnResume || needLoginRefresh) {
            // coming back from the login page only refreshes if the login succeeded
            if (needLoginRefresh && !needRefreshOnResume) {
                needLoginRefresh = false;
                if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                    return;
                }
            }
            // The stale cache entry is evicted first, so a later `search` for the same keyword
            // cannot bring back the data from before the change.
            cache.remove(keyword);
            requestGiftList(keyword);
            recyclerView.scrollToPosition(0);
            needRefreshOnResume = false;
        }
    }

    @Override
    public void updateText(String gameId, String giftId) {
        // Null until the view is created, because the adapter is built in `onSafeViewCreated`.
        if (adapter != null) {
            adapter.markReceived(gameId, giftId);
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Closes a claim dialog that is still open, so it does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // consume all touches so they do not reach the views underneath
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
