/*
 * Shared base for paged game-list screens. It builds a GameListAdapter and hooks each row's
 * detail, book, pay and download buttons to click reports and actions. It also keeps shown rows in
 * step with outside events: download events come in through the download manager listener, pay
 * results through the pay dialog callback, and booking notices through onNotifyList. Each of these
 * finds the adapter and marks or redraws the matching rows. Every batch the adapter receives is
 * passed back through registerGames so download links are prefetched. Subclasses supply the
 * request and may override the adapter page size, report page id and exposure report key.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportPageConfig;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseGameListFragment extends PagedListFragment
        implements Callback,
                DownloadStatusListener,
                GameSwitchManager.ForceRefreshMarker,
                GameSwitchManager.StateChangeListener,
                PayDialog.PayCallback {

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // The content view must be the RecyclerView itself; any other view type makes this cast
        // throw.
        initRecyclerView(((RecyclerView) contentView), savedInstanceState);
    }

    @Override
    protected BaseListAdapter<?> createAdapter() {
        // Goes through createAdapter3 so subclasses change the adapter by overriding that one
        // method; the default there gives 10 items per page.
        return createAdapter3();
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(recyclerView, savedInstanceState);
        recyclerView.addItemDecoration(new GameListItemHolder.GameDividerDecoration(getContext()));
        // Change animations are turned off so the frequent notifyItemChanged calls from download,
        // booking and purchase updates redraw a row in place instead of cross-fading it.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // This listener feeds onDownloadPaused/Stopped/Failed/Removed below. onSafePause
        // unregisters it and onSafeResume registers it again.
        GameDownloadManager.getInstance(getContext()).registerListener(this);
        // The flag lets onSafeResume tell whether the listener is already attached, so the first
        // resume after this call doesn't register it a second time.
        downloadListenerRegistered = true;
    }

    /**
     * True from a register call until the next onSafePause; starts false.
     */
    private boolean downloadListenerRegistered;

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Re-registers only after a pause removed the listener. The getView check skips the case
        // where no view exists yet; initRecyclerView registers once it does.
        if (!downloadListenerRegistered && getView() != null) {
            GameDownloadManager.getInstance(getContext()).registerListener(this);
            downloadListenerRegistered = true;
        }
    }

    /**
     * Default adapter with 10 items per page; subclasses override this to change the page size.
     */
    protected BaseGameListFragment.GameListAdapter<?> createAdapter3() {
        return new GameListAdapter<>(this);
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        GameDownloadManager.getInstance(getContext()).unregisterListener(this);
        downloadListenerRegistered = false;
        ReportHelper.getInstance(getContext()).clearExposedPrefix(getReportKey());
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // 100 is the login request code used by the pay action below
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // A successful login reloads the list from its first page, so rows are fetched again
            // under the new login.
            resetList();
        }
    }

    /**
     * Tells its fragment about each item batch it receives and updates rows in place by game id or
     * package name. The fragment is held through a WeakReference so the adapter doesn't keep it
     * alive, and the attached RecyclerView is kept for its context.
     */
    public static class GameListAdapter<T extends BiligameMainGame> extends BaseListAdapter<T> {

        private WeakReference<BaseGameListFragment> fragmentRef;
        private RecyclerView recyclerView;

        public GameListAdapter(BaseGameListFragment fragment) {
            // Default page size of 10.
            this(10, fragment);
        }

        public GameListAdapter(int itemsPerPage, BaseGameListFragment fragment) {
            super(itemsPerPage);
            setHasStableIds(true);
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The RecyclerView is kept only while attached; reportGameItem reads its context, so
            // exposure reporting only works between attach and detach.
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            this.recyclerView = null;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // Every row that comes on screen goes through reportGameItem, which also does the
            // superclass attach work; this cast needs every holder to be a CallbackViewHolder.
            reportGameItem(((CallbackViewHolder) holder));
        }

        public void reportGameItem(@NonNull CallbackViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            BaseGameListFragment fragment = fragmentRef.get();
            String reportKey = fragment.getReportKey();
            // A fragment with no report key (the base returns null) reports no exposures. Only
            // rows whose view tag is a BiligameMainGame are reported: a row at adapter position 3
            // showing game id 42 sends the key, "3", "42", the title and three empty fields.
            if (!TextUtils.isEmpty(reportKey)) {
                if (holder instanceof GameListItemHolder && holder.itemView.getTag() != null && holder.itemView.getTag() instanceof BiligameMainGame) {
                    BiligameMainGame tag = (BiligameMainGame) holder.itemView.getTag();
                    ReportHelper.getInstance(recyclerView.getContext())
                            .addExposure(reportKey
                                    , String.valueOf(holder.getAdapterPosition())
                                    , String.valueOf(tag.gameBaseId)
                                    , tag.title
                                    , ""
                                    , ""
                                    , "");
                }
            }
        }

        @Override
        public ItemViewHolder<T> createItemViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public GameListItemHolder<T> createItemHolder(ViewGroup parent, int viewType) {
            return new GameListItemHolder<>(parent, this);
        }

        /**
         * The weak reference can come back empty once the fragment is gone, so the batch is
         * dropped in that case; otherwise it goes to registerGames for link prefetching.
         */
        private void notifyFragment(List<T> items) {
            if (fragmentRef != null) {
                BaseGameListFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.registerGames(items);
                }
            }
        }

        /**
         * Each load path reports only what it just added: setItems the whole list, appendItems the
         * new items, and setPage that page's items.
         */
        @Override
        public void setItems(List<T> items) {
            super.setItems(items);
            notifyFragment(items);
        }

        @Override
        public void appendItems(List<T> newItems) {
            super.appendItems(newItems);
            notifyFragment(newItems);
        }

        @Override
        public void setPage(int pageIndex, List<T> items, boolean clear) {
            super.setPage(pageIndex, items, clear);
            notifyFragment(items);
        }

        /**
         * Marks every row with this game id as booked and raises its book count by one, but only
         * for rows not yet booked, so a repeated notice doesn't count twice. Ids of zero or less
         * are ignored. Example: a row with booked false and bookNum 120 becomes booked with 121
         * and is redrawn; a second call for the same id changes nothing.
         */
        private void markBooked(int gameBaseId) {
            if (gameBaseId <= 0 || ListUtils.isListEmpty(items)) {
                return;
            }
            int count = items.size();
            for (int i = 0; i < count; i++) {
                BiligameMainGame biligameMainGame = items.get(i);
                if (biligameMainGame != null && biligameMainGame.gameBaseId == gameBaseId) {
                    if (!biligameMainGame.booked) {
                        biligameMainGame.booked = true;
                        biligameMainGame.bookNum++;
                        notifyItemChanged(i);
                    }
                }
            }
        }

        /**
         * Same scan as markBooked, for the purchased flag; no counter changes, and rows already
         * purchased are not redrawn.
         */
        private void markPurchased(int gameBaseId) {
            if (gameBaseId <= 0 || ListUtils.isListEmpty(items)) {
                return;
            }
            int count = items.size();
            for (int i = 0; i < count; i++) {
                BiligameMainGame biligameMainGame = items.get(i);
                if (biligameMainGame != null && biligameMainGame.gameBaseId == gameBaseId) {
                    if (!biligameMainGame.purchased) {
                        biligameMainGame.purchased = true;
                        notifyItemChanged(i);
                    }
                }
            }
        }

        /**
         * Redraws the first row whose Android package name matches the download's package,
         * ignoring case. Rows with an empty package name are skipped, and the loop stops after one
         * match.
         */
        private void refreshDownloadItem(DownloadInfo downloadInfo) {
            if (downloadInfo == null || ListUtils.isListEmpty(items)) {
                return;
            }
            int count = items.size();
            for (int i = 0; i < count; i++) {
                BiligameMainGame biligameMainGame = items.get(i);
                if (biligameMainGame != null && !TextUtils.isEmpty(biligameMainGame.androidPkgName)
                        && biligameMainGame.androidPkgName.equalsIgnoreCase(downloadInfo.pkgName)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The adapter calls this with each new batch. It returns early when the activity is gone or
     * the batch is empty; otherwise it asks the download manager to prefetch links for the whole
     * batch.
     */
    public void registerGames(List<? extends BiligameMainGame> games) {
        if (activityDie() || ListUtils.isListEmpty(games)) {
            return;
        }
        GameDownloadManager.getInstance(getContext()).prefetchMultiGameLinks(games);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        if (viewHolder instanceof GameListItemHolder) {
            GameListItemHolder gameListItemHolder = (GameListItemHolder) viewHolder;
            gameListItemHolder.setActionListener(new GameListItemHolder.GameActionListener() {
                @Override
                public void onDetailClick(BiligameHotGame game) {
                    // Games for which isFromSourceFour is true report under track-small-play
                    // instead of track-game; both cases then open the detail page with this page's
                    // report id.
                    if (GameStatusUtils.isFromSourceFour(game)) {
                        reportTrack("track-small-play", String.valueOf(game.gameBaseId));
                    } else {
                        reportTrack("track-game", String.valueOf(game.gameBaseId));
                    }
                    GameNavigator.openHotGameWithSource(getContext(), game, getReportPageId());
                }

                @Override
                public void onBookClick(BiligameHotGame game) {
                    // The booking track is reported only when handleBooking returns true.
                    if (GameStatusUtils.handleBooking(getContext(), game, BaseGameListFragment.this)) {
                        reportTrack("track-booking", String.valueOf(game.gameBaseId));
                    }
                }

                @Override
                public void onPayClick(BiligameHotGame game) {
                    // Paying needs a login. Signed-in users get the purchase track and a pay
                    // dialog whose success comes back to onPaySuccess. Others are sent to login
                    // with request code 100, which onSafeActivityResult answers with a list reset.
                    if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        reportTrack("track-purchase", String.valueOf(game.gameBaseId));
                        PayDialog payDialog = new PayDialog(getContext(), game);
                        payDialog.setPayCallback(BaseGameListFragment.this);
                        payDialog.show();
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo downloadInfo) {
                    // Only the click report happens here.
                    reportTrack("track-dl", String.valueOf(game.gameBaseId));
                }
            });
        }
    }

    /**
     * Track ids are looked up by the concrete class name plus action, so each subclass can have
     * its own ids. With no id configured, the click is not reported.
     */
    private void reportTrack(String action, String value) {
        String trackId = ReportPageConfig.getTrackId(getClass().getName(), action);
        if (!TextUtils.isEmpty(trackId)) {
            ReportHelper.getInstance(getContext())
                    .setModule(action)
                    .setGaData(trackId)
                    .setValue(value)
                    .reportClick();
        }
    }

    /**
     * Page id passed to detail navigation; subclasses override the 0 default.
     */
    protected int getReportPageId() {
        return 0;
    }

    /**
     * A null key turns off exposure reporting in the adapter; subclasses return a key to turn it
     * on.
     */
    protected String getReportKey() {
        return null;
    }

    @Override
    public void onSelect(int pos) {
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onNotifyList(@NonNull ArrayList<JavaScriptParams.NotifyInfo> list) {
        // Selected booking notices with messages are handled here: each message is parsed to a
        // game id, and positive ids mark rows booked. For example, messages "12" and "0" mark game
        // 12 and skip 0. The first entry of any other kind hands the whole list to the superclass
        // and ends the loop.
        for (JavaScriptParams.NotifyInfo notifyInfo : list) {
            // key 1: booking state changed for the listed game ids
            if (notifyInfo != null && notifyInfo.selected && notifyInfo.key == 1 && !ListUtils.isListEmpty(notifyInfo.messages)) {
                GameListAdapter adapter = (GameListAdapter) getAdapter();
                if (adapter != null) {
                    for (String message : notifyInfo.messages) {
                        int gameBaseId = StringParseUtils.parseInt(message);
                        if (gameBaseId > 0) {
                            adapter.markBooked(gameBaseId);
                        }
                    }
                }
            } else {
                super.onNotifyList(list);
                break;
            }
        }
    }

    @Override
    public boolean canHandle(int type) {
        // The share type is only reported, under track-share with the type as value; the method
        // always answers false.
        reportTrack("track-share", String.valueOf(type));
        return false;
    }

    @Override
    public void onPaySuccess(int gameBaseId, String commodityId, String extra) {
        // A successful purchase marks every row with that game id as purchased.
        GameListAdapter adapter = (GameListAdapter) getAdapter();
        if (adapter != null) {
            adapter.markPurchased(gameBaseId);
        }
    }

    @Override
    public void onPayFailed(int reason) {

    }

    /**
     * All four download events redraw the row for that package, so its button reflects the new
     * state.
     */
    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {
        GameListAdapter adapter = (GameListAdapter) getAdapter();
        if (adapter != null) {
            adapter.refreshDownloadItem(downloadInfo);
        }
    }

    @Override
    public void onDownloadStopped(DownloadInfo downloadInfo) {
        GameListAdapter adapter = (GameListAdapter) getAdapter();
        if (adapter != null) {
            adapter.refreshDownloadItem(downloadInfo);
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        GameListAdapter adapter = (GameListAdapter) getAdapter();
        if (adapter != null) {
            adapter.refreshDownloadItem(downloadInfo);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadInfo downloadInfo) {
        GameListAdapter adapter = (GameListAdapter) getAdapter();
        if (adapter != null) {
            adapter.refreshDownloadItem(downloadInfo);
        }
    }

    @Override
    public boolean shouldNotify(@NonNull JavaScriptParams.NotifyInfo notifyInfo) {
        // Accepts notices with keys 100, 1 and 7. Only selected key-1 notices are handled by this
        // class's onNotifyList; the rest take the superclass path.
        return notifyInfo.key == 100
                || notifyInfo.key == 1
                || notifyInfo.key == 7;
    }

    @Override
    public void onSwitchChanged(boolean open, boolean changed) {
        // Only a switch that turned on refreshes the adapter; the changed flag is not read.
        if (open) {
            if (getAdapter() != null) {
                GameListAdapter adapter = (GameListAdapter) getAdapter();
                adapter.refresh();
            }
        }
    }
}
