/*
 * Shows an up's songs in an editable list and forwards user actions to the parent fragment, but
 * only when that parent implements SongActionListener. Once the activity exists it asks the parent
 * to load songs, and the parent pushes results back through showSongs or showError. Entering or
 * leaving edit mode resets the selection and tells the parent whether to hide its player. A batch
 * favorite first checks login, then opens a folder dialog. Picking a folder sends the selected
 * songs and folders to the parent.
 */
package com.bilibili.music.app.ui.updetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.FavoriteFolderDialog;
import app.player.R;
import app.player.SongItemViewHolder;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.widget.FooterBatchEditView;
import com.bilibili.music.app.base.widget.operableview.OperableAdapter;
import com.bilibili.music.app.base.widget.operableview.OperableRecyclerView;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.domain.updetail.SongsPage;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.ArrayList;
import java.util.List;

public class UpContributeFragment extends PageRouter {

    private OperableRecyclerView recyclerView;
    private LoadingErrorEmptyView loadingView;
    private SongListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_up_contribute, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The batch-edit footer offers only a favorite action, which reaches onBatchFavorite on
        // operateListener.
        recyclerView = (OperableRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setOperateEventsListener(operateListener);
        recyclerView.setupFooterView(new FooterBatchEditView.Builder().addFavoriteAction());
        recyclerView.setManageLabels(true, getString(R.string.music_manage), null);
        adapter = new SongListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        loadingView = (LoadingErrorEmptyView) view.findViewById(R.id.lee);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading is requested only while this page is still attached and alive, because the
        // result is routed back into this fragment's views.
        if (!isPageDestroyed() && isAdded() && !isDetached()) {
            if (hasParentCallback()) {
                getParentCallback().loadMoreSongs();
            }
        }
    }

    public void showError(String errorMessage) {
        // loadingView is null until onViewCreated has run, so calls before then are skipped.
        if (loadingView != null) {
            loadingView.showError(errorMessage, null);
        }
    }

    public void showSongs(SongsPage songs) {
        if (loadingView != null) {
            loadingView.hideAnimated();
        }
        if (songs != null) {
            // Replaces every row with the page's list; earlier rows are not kept.
            adapter.setSongs(songs.list);
        }
    }

    /**
     * Initialized when the fragment is constructed, so it already exists when onViewCreated
     * registers it.
     */
    private OperableRecyclerView.OperateEventsListener operateListener = new OperableRecyclerView.EmptyOperateEventsListener() {
        @Override
        public void onEditModeChanged(boolean editMode) {
            // Entering edit mode clears any selection. Leaving it resets the selection state.
            if (editMode) {
                adapter.deselectAllItems();
            } else {
                adapter.resetSelection();
            }
            if (hasParentCallback()) {
                // Passes editMode straight through; UpDetailFragment hides its player and
                // collapses the app bar when the value is true.
                getParentCallback().setPlayerVisible(editMode);
            }
        }

        @Override
        public void onEditToggled(boolean edit) {
            // The event is reported on every toggle, but playback is requested only when edit is
            // true.
            DataStatistics.getInstance().reportEvent("updetail_detail_click_play_all");
            if (edit) {
                if (hasParentCallback()) {
                    getParentCallback().playAll();
                }
            }

        }

        @Override
        public void onBatchFavorite() {
            requireLoginThenCollect();
        }
    };


    private class SongListAdapter extends OperableAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSongHolder(parent, viewType);
        }

        void setSongs(List<SongDetail> songs) {
            // Each row copies the list's current edit mode, so songs loaded while editing appear
            // in edit mode too.
            List<SongItemViewHolder.SongItem> list = new ArrayList<>(songs.size());
            for (SongDetail songDetail : songs) {
                SongItemViewHolder.SongItem songItem = new SongItemViewHolder.SongItem(songDetail, recyclerView.getEditMode(), false);
                list.add(songItem);
            }
            setItems(list);
        }

        public SongItemViewHolder createSongHolder(ViewGroup parent, int viewType) {
            // viewType is used directly as the layout resource to inflate.
            final SongItemViewHolder holder = new SongItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false),
                    false,
                    true,
                    true,
                    false,
                    false);
            // Outside edit mode a tap plays the list from that song; in edit mode it toggles the
            // selection at pos instead.
            holder.setOnItemEventListener((item, pos) -> {
                if (!item.isEditMode()) {
                    DataStatistics.getInstance().reportEvent("updetail_detail_click_single_song");
                    // Plays the adapter's whole items list starting at the holder's current
                    // adapter position, not at the pos passed to the listener.
                    MediaSourceUtils.playFromList(items, holder.getAdapterPosition(), holder.itemView.getContext());
                } else {
                    toggleItem(pos);
                }
                return false;
            });
            return holder;
        }
    }

    /**
     * Every parent call goes through this check, so the page does nothing when its parent does not
     * implement SongActionListener.
     */
    private boolean hasParentCallback() {
        return getParentFragment() != null &&
                getParentFragment() instanceof SongActionListener;
    }

    /**
     * Unchecked cast; call it only after hasParentCallback returned true.
     */
    private SongActionListener getParentCallback() {
        return (SongActionListener) getParentFragment();
    }

    private void requireLoginThenCollect() {
        // When logged out, this only starts the login flow and no dialog is shown; the user has to
        // press batch favorite again afterwards.
        if (!MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
            MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, -1);
        } else {
            showCollectDialog();
        }
    }

    public void showCollectDialog() {
        FavoriteFolderDialog dialog = new FavoriteFolderDialog();
        // Any folder selection closes the dialog and sends the chosen folders list together with
        // the currently selected songs.
        dialog.setSelectListener((list, position, isChecked) -> {
            DataStatistics.getInstance().reportEvent("batch_collect_songs");
            dismissCollectDialog();
            if (hasParentCallback()) {
                getParentCallback().collectSongs(adapter.getSelectedSongs(), list);
                // Selection is cleared right after the hand-off, so the same songs are not sent
                // twice.
                adapter.deselectAllItems();
            }
        });
        // The class simple name is the tag, and dismissCollectDialog looks the dialog up by the
        // same tag.
        dialog.show(getFragmentManager(), FavoriteFolderDialog.class.getSimpleName());
    }

    public void dismissCollectDialog() {
        // Returns null when no dialog with that tag is showing, so dismissing is then a no-op.
        FavoriteFolderDialog dialog = (FavoriteFolderDialog) getFragmentManager()
                .findFragmentByTag(FavoriteFolderDialog.class.getSimpleName());
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
