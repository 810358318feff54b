/*
 * Shows the player's queue in a bottom sheet and keeps it in step with the player through Rx
 * subscriptions. It lets the user play, delete or clear entries and cycle the play mode.
 * onViewCreated fetches the player, builds the views and subscribes, then posts a resize of the
 * sheet once it is laid out; onDestroyView clears every subscription. The inner adapter owns the
 * item list, which the source-list subscription replaces and diffs; the other streams only ask it
 * to rebind single rows by id, or all rows. The current source's row gets the wave indicator and
 * ignores clicks, as do rows that are offline and not downloaded, limited or off.
 */
package app.player;

import android.support.v7.util.DiffUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.music.app.base.widget.TintWaveView;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import com.bilibili.music.app.base.utils.ViewUtils;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PlaylistBottomSheet extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private ImageView playModeIcon;
    private TextView playModeText;
    private RxMediaPlayer<MediaSource> player;
    private CompositeSubscription subscriptions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_bottom_sheet_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The player must be set before initViews and subscribeEvents, since both wire click
        // handlers and streams to it.
        player = MusicContext.ensureTracker().getRxPlayer();
        subscriptions = new CompositeSubscription();

        initViews(view);
        subscribeEvents();
        // Posted so the sheet's container exists with layout params. The sheet height is the
        // screen height minus a 16:9 area of the screen width: 1920 high and 1080 wide gives
        // 1080*9/16 = 607 and 1920 - 607 = 1313 px. That value is used as both height and peek
        // height, so the sheet opens at full size.
        view.post(() -> {
            // The activity or the view may be gone by the time the posted runnable runs.
            if (FragmentUtils.isActivityAlive(getActivity()) && getView() != null) {
                View container = ViewUtils.findRootContainer(getView());
                if (container != null) {
                    ViewGroup.LayoutParams params = container.getLayoutParams();
                    int screenHeight = ViewUtils.getScreenHeight(container.getContext()), height;
                    params.height = height = screenHeight - ViewUtils.getScreenWidth(container.getContext()) * 9 / 16;
                    BottomSheetBehavior.from(container).setPeekHeight(height);
                    getView().requestLayout();
                }
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the host's state is saved throws IllegalStateException; in that case the
        // sheet is simply not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions end before the views are torn down, so no stream touches the adapter after
        // this point.
        unsubscribeEvents();
        super.onDestroyView();
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.listview);
        View tvClose = root.findViewById(R.id.tv_close);
        LinearLayout clearArea = root.findViewById(R.id.clear_area);
        playModeIcon = root.findViewById(R.id.playmode_icon);
        playModeText = root.findViewById(R.id.playmode_text);

        adapter = new PlaylistAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Clearing asks for confirmation first. If the source stream then emits an empty list, the
        // sheet closes itself.
        clearArea.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setMessage(R.string.music_confirm_clear_all)
                .setPositiveButton(R.string.music_confirm2, (dialog, which) -> {
                    player.clear();
                    DataStatistics.getInstance().reportEvent("playlist_clear");
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show()
        );
        tvClose.setOnClickListener(v -> dismiss());
        // Icon and label share one listener; both are redrawn only when observePlayMode emits the
        // new mode.
        View.OnClickListener playModeListener = v -> player.switchPlayMode();
        playModeIcon.setOnClickListener(playModeListener);
        playModeText.setOnClickListener(playModeListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the icon, and a label built from the mode name and the current row count, so it must
     * run after the adapter list is updated. A mode other than these three leaves both views
     * unchanged.
     */
    private void updatePlayMode(PlayMode mode) {
        switch (mode) {
            case LIST_LOOP:
                playModeIcon.setImageResource(R.drawable.music_playmode_listloop_gray);
                playModeText.setText(getString(R.string.music_chinese_brackets,
                        getString(R.string.music_playmode_listloop), "" + adapter.getItemCount()));
                break;
            case SINGLE_LOOP:
                playModeIcon.setImageResource(R.drawable.music_playmode_singleloop_gray);
                playModeText.setText(getString(R.string.music_chinese_brackets,
                        getString(R.string.music_playmode_singleloop), "" + adapter.getItemCount()));
                break;
            case RANDOM:
                playModeIcon.setImageResource(R.drawable.music_playmode_random_gray);
                playModeText.setText(getString(R.string.music_chinese_brackets,
                        getString(R.string.music_playmode_random), "" + adapter.getItemCount()));
                break;
        }
    }

    private void subscribeEvents() {
        // skip(1) drops the first emitted network state, so only later changes rebind every row
        // and re-evaluate which rows are enabled.
        Subscription networkState = NetworkStateObserver.getInstance().observeState()
                .skip(1)
                .subscribe(this::refreshAdapter, RxErrorAction.create());
        // Each new list is diffed against the adapter's list by id only. Because contents always
        // compare equal, rows whose ids are kept are not rebound here; that is left to
        // refreshById.
        Subscription sourceList = player.observeSources()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(mediaSources -> {
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return adapter.items.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return mediaSources.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return adapter.items.get(oldItemPosition).getId() == mediaSources.get(newItemPosition).getId();
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return true;
                        }
                    });
                    // The diff must be computed before the list is replaced, because the callback
                    // reads adapter.items. The list must be replaced before dispatch, because the
                    // binds that dispatch triggers read the new items.
                    adapter.items.clear();
                    adapter.items.addAll(mediaSources);
                    diffResult.dispatchUpdatesTo(adapter);
                    // An empty queue closes the sheet. Otherwise the play-mode label is redrawn so
                    // its count matches the new size.
                    if (mediaSources.size() == 0) {
                        dismiss();
                    } else {
                        updatePlayMode(player.getPlayMode());
                    }
                }, RxErrorAction.create());

        // Rebinds the rows of the previous and the new current source (either may be null), so
        // color, enabled state and wave move to the new row.
        Subscription sourceChange = player.observeSourceChange()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(pair -> {
                            if (pair.getLeft() != null) {
                                adapter.refreshById(pair.getLeft().getId());
                            }
                            if (pair.getRight() != null) {
                                adapter.refreshById(pair.getRight().getId());
                            }
                        },
                        RxErrorAction.create());
        Subscription playMode = player.observePlayMode()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(this::updatePlayMode, RxErrorAction.create());
        // skip(1) drops the first emission; each later one rebinds the row whose id is the pair's
        // left value.
        Subscription collect = player.observeCollected()
                .skip(1)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(pair -> {
                    adapter.refreshById(pair.getLeft());
                }, RxErrorAction.create());
        subscriptions.addAll(networkState, sourceList, playMode, collect, sourceChange);

        // Waits 100 ms for the list to fill, then scrolls so the current item has three rows above
        // it. Current index 5 puts index 2 at the top; index 1 clamps to 0.
        recyclerView.postDelayed(() -> {
                    if (FragmentUtils.isActivityAlive(getActivity())) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int index = Math.max(0, player.getCurrentIndex() - 3);
                        layoutManager.scrollToPositionWithOffset(index, 1);
                    }
                },
                100);
    }

    private void unsubscribeEvents() {
        // Unsubscribes every stream added in subscribeEvents.
        subscriptions.clear();
    }

    /**
     * Called on network state changes. The status value is ignored, and all rows rebind so their
     * enabled state follows connectivity.
     */
    public void refreshAdapter(int playStatus) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the list that the source subscription diffs into; lookups by position use the
     * bounds-checked getItem.
     */
    class PlaylistAdapter extends RecyclerView.Adapter {
        List<MediaSource> items = new ArrayList<>();

        /**
         * Stops a recycled row's wave only if that row shows the current source; refreshItem
         * restarts it when a row is attached again.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            stopPlayingIndicator((PlaylistItemHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSongItem((PlaylistItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Reapplies the playing indicator each time a row comes into view, because play state may
         * have changed while it was off screen.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            refreshItem((PlaylistItemHolder) holder);
        }


        public PlaylistItemHolder createItemHolder(ViewGroup parent, int viewType) {
            PlaylistItemHolder holder = new PlaylistItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_view_playlist_item, parent, false));

            // Caps the title width at the screen width minus 96 dp.
            holder.nameText.setMaxWidth(ViewUtils.getScreenWidth(parent.getContext()) -
                    ViewUtils.dpToPx(parent.getContext(), 96f));
            // The adapter position is read at click time. During layout it can be NO_POSITION;
            // getItem then returns null, so nothing is removed.
            holder.deleteButton.setOnClickListener(v -> {
                MediaSource item = getItem(holder.getAdapterPosition());
                if (item != null) {
                    player.removeSources(Collections.singletonList(item));
                    DataStatistics.getInstance().reportEvent("playlist_delete_single");
                }
            });
            holder.itemView.setOnClickListener(v -> {
                // The title's enabled state, set in bindSongItem, gates playback, so the current
                // row and disabled rows ignore clicks.
                if (holder.nameText.isEnabled()) {
                    int pos = holder.getAdapterPosition();
                    MediaSource source = adapter.getItem(pos);
                    if (source != null) {
                        DataStatistics.getInstance().reportSongClick(source.getId(), source.getUpId());
                        boolean downloaded = RxAudioDownloadManager.getInstance(holder.itemView.getContext())
                                .isDownloaded(source.getId());
                        // Plays when online, or when offline and the song is downloaded; the
                        // player index is looked up by id. The click event is reported in either
                        // case.
                        if (!NetworkMonitor.getInstance().isOnlineNetwork() && downloaded ||
                                NetworkMonitor.getInstance().isOnlineNetwork()) {
                            player.playAt(player.findIndexOf(source.getId()));
                        }
                        DataStatistics.getInstance().reportEvent("playlist_click_single");
                    }
                }
            });
            return holder;
        }

        /**
         * Skips an empty list. The position may be NO_POSITION, which getItem turns into null, so
         * no indicator changes.
         */
        public void refreshItem(PlaylistItemHolder holder) {
            if (!items.isEmpty()) {
                int position = holder.getAdapterPosition();
                updatePlayingIndicator(holder, position);
            }
        }

        public void stopPlayingIndicator(PlaylistItemHolder holder) {
            MediaSource source = getItem(holder.getAdapterPosition());
            if (source != null) {
                if (source.equals(player.getCurrentSource())) {
                    holder.playingWave.stop();
                }
            }
        }

        /**
         * Only the current source shows the wave, animating while the player plays and stopped
         * when it is paused. Every other row hides and stops its wave.
         */
        private void updatePlayingIndicator(PlaylistItemHolder holder, int position) {
            MediaSource source = getItem(position);
            if (source != null) {
                if (source.equals(player.getCurrentSource())) {
                    holder.playingWave.setVisibility(View.VISIBLE);
                    if (player.isPlaying()) {
                        holder.playingWave.start();
                    } else {
                        holder.playingWave.stop();
                    }
                } else {
                    holder.playingWave.setVisibility(View.GONE);
                    holder.playingWave.stop();
                }
            }
        }

        public void bindSongItem(PlaylistItemHolder holder, int position) {
            // items.get throws on an out-of-range position, unlike getItem; onBindViewHolder is
            // only called with valid positions.
            MediaSource source = items.get(position);
            // 1. 当前播放的项，需要显示播放状态
            updatePlayingIndicator(holder, position);
            // 2. 当前播放的项，需要显示一个特殊配色
            if (getItem(position).equals(player.getCurrentSource())) {
                holder.nameText.setTextColor(ThemeUtils.getThemeColor(holder.itemView.getContext(), R.color.theme_color_secondary));
                holder.descText.setTextColor(ThemeUtils.getThemeColor(holder.itemView.getContext(), R.color.theme_color_secondary));
                holder.descText.setAlpha(0.6f);
                // Disabling the current row makes the item click handler ignore it.
                holder.nameText.setEnabled(false);
                holder.descText.setEnabled(false);
            } else {
                // Other rows use selector colors, so setEnabled switches between the normal and
                // disabled looks. A row is enabled when it is online or downloaded, and is neither
                // limited nor off. For example, offline and not downloaded gives a disabled row.
                boolean downloaded = RxAudioDownloadManager.getInstance(holder.itemView.getContext()).isDownloaded(source.getId());
                boolean enable = (!NetworkMonitor.getInstance().isOnlineNetwork() && downloaded) || NetworkMonitor.getInstance().isOnlineNetwork();
                holder.nameText.setTextColor(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.music_title_text_color_selector));
                holder.descText.setTextColor(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.music_desc_text_color_selector));
                holder.descText.setAlpha(1f);
                holder.nameText.setEnabled(enable && !source.getLimited() && !source.isOff());
                holder.descText.setEnabled(enable && !source.getLimited() && !source.isOff());
            }
            holder.nameText.setText(source.getName());
            // Uses the author, then the upper value when the author is empty, then an empty string
            // when both are empty.
            holder.descText.setText(String.format(holder.itemView.getContext().getString(R.string.music_song_desc),
                    TextUtils.isEmpty(source.getAuthor()) ?
                            (TextUtils.isEmpty(source.getUpper()) ? "" : source.getUpper())
                            : source.getAuthor()));
        }

        /**
         * Returns null instead of throwing for any position outside the list, including -1.
         */
        MediaSource getItem(int position) {
            return items != null && !items.isEmpty() && position >= 0 && position < items.size() ?
                    items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
                return items != null && !items.isEmpty() ? items.size() : 0;
        }

        class PlaylistItemHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private TextView descText;
            private TintWaveView playingWave;
            private View deleteButton;

            PlaylistItemHolder(View itemView) {
                super(itemView);
                deleteButton = itemView.findViewById(R.id.del);
                descText = itemView.findViewById(R.id.desc);
                nameText = itemView.findViewById(R.id.name);
                playingWave = itemView.findViewById(R.id.playing_state);
            }
        }

        /**
         * Scans linearly and notifies only the first row with a matching id.
         */
        void refreshById(long id) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == id) {
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }
}
