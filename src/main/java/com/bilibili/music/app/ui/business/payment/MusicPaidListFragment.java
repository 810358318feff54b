/*
 * Shows the signed-in user's paid songs as a list that can be played and loaded page by page. The
 * fragment is the view half of a presenter pair: onViewCreated builds a PaymentPresenter around it
 * and asks for the first page. Results come back through showPaidSongs, and failures come back
 * through showLoadError and hideLoadError. The songs field keeps every page received so far, and
 * the adapter is rebuilt from it each time. Switching the list into edit mode queues every loaded
 * song in the player instead of entering a real edit state.
 */
package com.bilibili.music.app.ui.business.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import shared.AppResources;
import app.player.LoadMoreScrollListener3;
import app.player.SongItemViewHolder;

import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.widget.operableview.OperableAdapter;
import com.bilibili.music.app.base.widget.operableview.OperableRecyclerView;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.business.remote.BusinessRemoteApi;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the whole PaymentView interface, but only the song-list callbacks do anything here.
 */
public class MusicPaidListFragment extends KFCToolbarFragment implements MusicPaymentContract.PaymentView {
    private LoadingErrorEmptyView loadingView;
    private OperableRecyclerView songList;
    private MusicPaymentContract.Presenter presenter;
    /**
     * Holds all pages received so far, in order; showPaidSongs appends to it and the adapter
     * copies from it.
     */
    private List<SongDetail> songs = new ArrayList<>();
    private SongAdapter songAdapter;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        setShowToolbarShadow(false);
        // Without this the fragment never gets onCreateOptionsMenu, so the record menu item would
        // not appear.
        setHasOptionsMenu(true);
        setTitle(getString(AppResources.string.music_paid_songs_title));
        setupToolbar();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.music_fragment_paid_songs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = (LoadingErrorEmptyView) view.findViewById(AppResources.id.lee);
        songList = (OperableRecyclerView) view.findViewById(AppResources.id.opRecyclerView);
        // The adapter and the operate listener must be in place before refreshSongs, because a
        // reply can arrive and call showPaidSongs, which uses songAdapter.
        songAdapter = new SongAdapter();
        songList.setAdapter(songAdapter);
        songList.setOperateEventsListener(operateListener);

        presenter = new PaymentPresenter(this, BusinessRemoteApi.getInstance());
        // The presenter serves as the LoadMoreCallback, so scrolling near the end asks it for the
        // next page.
        presenter.refreshSongs();
        songList.setOnScrollListener(new LoadMoreScrollListener3(true, presenter));
    }

    /**
     * Only the edit toggle is handled; the other operate events keep the empty defaults of the
     * base listener.
     */
    private OperableRecyclerView.OperateEventsListener operateListener = new OperableRecyclerView.EmptyOperateEventsListener() {
        @Override
        public void onEditToggled(boolean toEditMode) {
            // Leaving edit mode does nothing; entering it converts every loaded song, not only
            // those on screen, into a MediaSource.
            if (toEditMode) {
                List<MediaSource> mediaSources = new ArrayList<>();
                for (SongDetail songItem: songs) {
                    mediaSources.add(MediaSourceUtils.fromSongDetail(songItem));
                }
                // The detail route is opened only when the player accepts the list, so an empty or
                // rejected list keeps the user on this page.
                boolean success = MusicContext.ensureTracker().getRxPlayer().playList(mediaSources, -1);
                if (success) {
                    openUri("bilibili://music/detail/-1");
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, 0, 0, AppResources.string.music_business_record_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Any selected item opens the payment record route, because only the record item is added in
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openUri("bilibili://music/payment/record");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(MusicPaymentContract.Presenter presenter) {

    }

    @Override
    public void showOrderList(OrderListPage orderListPage, boolean clearOld) {

    }

    /**
     * clearOld true means a first page or a refresh, so older entries are dropped; false appends a
     * further page. For example, 20 held songs plus a page of 20 gives 40 rows.
     */
    @Override
    public void showPaidSongs(List<SongDetail> songs, boolean clearOld) {
        if (clearOld) {
            this.songs.clear();
        }
        this.songs.addAll(songs);
        // The empty view appears only when the combined list is empty, so an empty later page
        // leaves the earlier rows on screen.
        if (this.songs.size() == 0) {
            loadingView.showEmpty(null);
        } else {
            loadingView.hideAnimated();
            // Passes the full accumulated list, so each page rebuilds every row rather than
            // inserting only the new ones.
            songAdapter.replaceItems(this.songs);
        }
    }

    @Override
    public void showPaymentPage(PaymentPage paymentPage) {

    }

    @Override
    public void showLoadError() {
        // The retry action reloads from the first page.
        loadingView.showError(null, () -> {
            presenter.refreshSongs();
        });
    }

    @Override
    public void hideLoadError() {
        // Called when a request starts, so the shared view changes from the error state to the
        // loading state.
        loadingView.showLoading(null);
    }

    @Override
    public void startPayment(MusicOrderResult order) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showPayDialog(boolean onResult, MusicOrderResult result) {

    }

    public class SongAdapter extends OperableAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSongViewHolder(parent, viewType);
        }

        /**
         * viewType is passed directly to inflate, so the view type of each item must be a layout
         * resource id.
         */
        public SongItemViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
            final SongItemViewHolder holder = new SongItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), true, true, true, false, false);
            holder.setOnItemEventListener((item, eventPosition) -> {
                // In normal mode a tap plays the whole adapter list starting at this row's current
                // adapter position; in edit mode it toggles the row's checked state.
                if (!item.isEditMode()) {
                    MediaSourceUtils.playFromList(items, holder.getAdapterPosition(), parent.getContext());
                } else {
                    toggleItem(eventPosition);
                }
                // The listener always returns false from this handler, whatever the mode.
                return false;
            });
            return holder;
        }

        /**
         * Each SongDetail is wrapped with the list's current edit mode, so rows rebuilt after a
         * page arrives match the mode that is showing.
         */
        void replaceItems(List<SongDetail> songs) {
            ArrayList<SongItemViewHolder.SongItem> songItems = new ArrayList<>(songs.size());
            for (SongDetail song: songs) {
                songItems.add(new SongItemViewHolder.SongItem(song, songList.isInEditMode(), false));
            }
            setItems(songItems);
        }
    }
}
