/*
 * Shows locally stored audios in one of two modes, chosen by the page type argument. Type 0 lists
 * all local audios and starts playback on tap. Type 1 lists downloads with progress, a start/pause
 * control per row and bulk controls. onViewCreated builds a DownloadPagePresenter, which hands
 * itself back through setPresenter; attach then starts its streams and onDestroyView detaches
 * them. The presenter drives the screen through the view callbacks, while DownloadAdapter holds
 * AudioItem2 wrappers that each carry a selected flag. The editMode field is set only in
 * showLoading and is read by the toolbar, the click handlers and every row bind.
 */
package com.bilibili.music.app.ui.download;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ItemAdapter;
import app.player.ItemViewHolder2;
import app.player.LocalAudioStoreImpl;
import app.player.R;
import app.player.TypedWrapper;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.DensityUtils;
import com.bilibili.music.app.base.widget.TintWaveView;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.music.app.ui.view.checkable.CheckableFrameLayout;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class DownloadPageFragment extends PageRouter implements DownloadPageContract.DownloadPageView {
    /**
     * Serves both as the view type of every AudioItem2 and as the layout inflated for each row, so
     * the adapter has a single row type.
     */
    static final int itemLayoutId = R.layout.music_item_local_list;
    /**
     * 0 for the local list, 1 for the download list; it is also passed to the presenter and to
     * each row wrapper.
     */
    private int pageType;
    /**
     * True while rows show checkboxes for multi-selection; view holders read it live when binding
     * and when handling clicks.
     */
    private boolean editMode;
    /**
     * Assigned by the presenter's own constructor via setPresenter, not directly in this class.
     */
    private DownloadPageContract.Presenter presenter;
    private DownloadAdapter adapter;

    private LoadingErrorEmptyView loadingView;
    private TextView playAllNumberView;
    private TextView operatorAllButton;
    private TextView editButton;
    private ImageView leftIcon;

    private View deleteBar;
    private CheckBox selectAllCheckBox;
    /**
     * Last selection size reported through showCount; the delete button opens its confirmation
     * only when this is above zero.
     */
    private int selectedCount;

    public boolean shouldAutoLoad() {
        return false;
    }

    protected boolean shouldShowTitle() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_page_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set; a missing page type key falls back to 0, the local list.
        pageType = arguments.getInt("args_key_page_type", 0);

        // The constructor calls setPresenter on this fragment, so presenter is non-null from here
        // on; this must run before showLoading below, which reads presenter on page type 1.
        new DownloadPagePresenter(pageType, this, new LocalAudioStoreImpl(RxAudioDownloadManager.getInstance(getContext())),
                MusicContext.ensureTracker().getRxPlayer());

        view.findViewById(R.id.list_bar);
        editButton = (TextView) view.findViewById(R.id.list_edit);
        operatorAllButton = (TextView) view.findViewById(R.id.operator_all);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        playAllNumberView = (TextView) view.findViewById(R.id.play_all_number);
        RecyclerView mAudioList = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (LoadingErrorEmptyView) view.findViewById(R.id.lee);
        deleteBar = view.findViewById(R.id.delete_bar);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.select_all);
        View deleteButton = view.findViewById(R.id.delete);

        // Acts only in edit mode: the presenter selects every row, or clears them all if every row
        // is already selected.
        selectAllCheckBox.setOnClickListener(v -> {
            if (editMode) presenter.startBatchEdit();
        });
        // Toggles edit mode: the presenter flips its flag, clears the selection and calls back
        // into showLoading.
        editButton.setOnClickListener(v -> presenter.deleteSelected());
        // With a selection, a dialog shows the count and its positive button passes the selected
        // audios to the store's insertAll, leaving edit mode once that completes.
        deleteButton.setOnClickListener(v -> {
            if (selectedCount > 0) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.music_download_delete_message, selectedCount))
                        .setPositiveButton(R.string.music_dialog_cache_positive, (dialog, which) -> {
                            presenter.refresh();
                        })
                        .setNegativeButton(R.string.music_dialog_cache_negative, null)
                        .show();
            }
        });
        // On the local list both controls ask the presenter to play the whole list with no
        // starting audio (id -1); the presenter ignores this in edit mode.
        if (pageType == 0) {
            operatorAllButton.setOnClickListener(v -> presenter.deleteAudio(null));
            leftIcon.setOnClickListener(v -> presenter.deleteAudio(null));
        } else if (pageType == 1) {
            operatorAllButton.setOnClickListener(v -> {
                presenter.cancelEdit();
            });
            leftIcon.setOnClickListener(v -> {
                presenter.cancelEdit();
            });
        }

        mAudioList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(R.color.daynight_color_divider_line_for_white, 1);
        // Dividers start 16dp in, matching the default left padding that bindItem gives rows.
        divider.setStartPadding(DensityUtils.dpToPx(getContext(), 16.0F));
        mAudioList.addItemDecoration(divider);

        // disable change animations for item updates
        ((SimpleItemAnimator) mAudioList.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new DownloadAdapter();
        mAudioList.setAdapter(adapter);


        // showLoading on the next step sets this label again, taking the text from
        // presenter.isEditing().
        if (pageType == 1) {
            setRefreshing(false);
        }

        // editMode is still false here, so this applies the normal toolbar state and unlocks the
        // parent's controls.
        showLoading(editMode);

        // The first list load puts the overlay in its loading state through ShowLoadingAction
        // before any rows arrive.
        presenter.attach();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes every presenter stream so no callback reaches the destroyed views.
        presenter.detach();

        super.onDestroyView();
    }

    @Override
    public void setPresenter(DownloadPageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmpty() {
        loadingView.showLoading(null);
    }

    /**
     * Called when the list arrives empty: shows the empty state and leaves edit mode if it is on.
     */
    @Override
    public void showEditMenu() {
        loadingView.setClickable(false);
        loadingView.showEmpty((String) null);
        if (editMode) {
            showLoading(false);
        }
    }

    @Override
    public void showAudios(List<LocalAudio> audios) {
        // Replaces every row with fresh wrappers that start unselected, so checks from an earlier
        // list are dropped.
        loadingView.hideAnimated();

        playAllNumberView.setText(getString(R.string.music_myrecent_song_count, audios.size()));
        ArrayList<AudioItem2> items = new ArrayList<>(audios.size());
        for (LocalAudio audio : audios) {
            AudioItem2 item = new AudioItem2(audio, itemLayoutId, pageType);
            items.add(item);
            item.selected = false;
        }
        adapter.setItems(items);
    }

    @Override
    public void showLoading(boolean editMode) {
        this.editMode = editMode;
        ((DownloadFragment) getParentFragment()).setControlsLocked(editMode);
        editButton.setText(editMode ? R.string.music_cancel : R.string.music_manage);

        // INVISIBLE rather than GONE makes the delete bar and count label keep their space when
        // they swap.
        deleteBar.setVisibility(this.editMode ? View.VISIBLE : View.INVISIBLE);
        playAllNumberView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        leftIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
        operatorAllButton.setEnabled(!editMode);
        leftIcon.setEnabled(!editMode);
        if (!editMode) {
            selectAllCheckBox.setChecked(false);
        }

        // In edit mode both pages show the batch label; outside it, the download page's label and
        // icon follow presenter.isEditing(), which is true while the latest progress counts report
        // active tasks.
        if (pageType == 0) {
            operatorAllButton.setText(editMode ? R.string.music_download_batch_manage
                    : R.string.music_play_all);
        } else if (pageType == 1) {
            operatorAllButton.setText(editMode ? R.string.music_download_batch_manage :
                    presenter.isEditing() ? R.string.music_download_pause_all : R.string.music_download_start_all);
            if (!editMode) {
                leftIcon.setImageResource(presenter.isEditing() ? R.drawable.music_local_all_stop : R.drawable.music_local_all_start);
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void showCachingAudios(List<LocalAudio> caching) {
        adapter.updateItems(caching, 0);
    }

    @Override
    public void showCount(int selected) {
        this.selectedCount = selected;
    }

    @Override
    public void setAudioSelected(@Nullable LocalAudio audio, boolean selected) {
        if (audio == null) {
            selectAllCheckBox.setChecked(selected);
            adapter.setAllSelected(selected);
        } else {
            adapter.updateItems(Collections.singletonList(audio), selected ? 1 : -1);
            if (!selected) {
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!editMode) {
            operatorAllButton.setText(refreshing ? R.string.music_download_start_all : R.string.music_download_pause_all);
            leftIcon.setImageResource(refreshing ? R.drawable.music_local_all_start : R.drawable.music_local_all_stop);
        }
    }


    @Override
    public void notifyDataChanged() {
        openUri("bilibili://music/detail/-1");
    }

    @Override
    public void updateProgress(long id) {
        adapter.refreshItem(id);
    }

    static class AudioItem2 extends TypedWrapper<LocalAudio> {
        boolean selected;
        int listType = 0;

        AudioItem2(LocalAudio value, int viewType, int listType) {
            super(value, viewType);
            this.listType = listType;
        }
    }

    class DownloadAdapter extends ItemAdapter {
        @NonNull
        @Override
        public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
        }


        /**
         * selectMode 0 keeps the old selection, 1 selects and any other value unselects, but only
         * in the single-audio branch; with several audios, values are swapped in place and
         * selection is untouched. Null or empty input does nothing.
         */
        void updateItems(List<LocalAudio> audios, int selectMode) {
            if (audios == null || audios.size() == 0)
                return;
            else if (audios.size() == 1) {
                // single item: replace it in place
                for (int i = 0; i < items.size(); i++) {
                    // For example, mode -1 for an audio at index 3 puts a fresh unselected wrapper
                    // at 3 and rebinds only that row; an audio not in the list changes nothing.
                    AudioItem2 item = (AudioItem2) items.get(i);
                    if (item.value.equals(audios.get(0))) {
                        AudioItem2 substitution = new AudioItem2(audios.get(0), itemLayoutId, pageType);
                        substitution.selected = selectMode == 0 ? item.selected : selectMode == 1;
                        items.set(i, substitution);
                        notifyItemChanged(i);
                        return;
                    }
                }
            } else {
                // Each row takes the matching new audio object, carrying newer progress or state;
                // no rows are added or removed.
                for (Object element : items) {
                    AudioItem2 item = (AudioItem2) element;
                    for (LocalAudio audio : audios) {
                        if (item.value.equals(audio)) {
                            item.value = audio;
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        void setAllSelected(boolean selected) {
            for (Object item : items) {
                ((AudioItem2) item).selected = selected;
            }
            notifyDataSetChanged();
        }

        void refreshItem(long id) {
            for (int i = 0; i < items.size(); i++) {
                if (((AudioItem2) items.get(i)).value.getSid() == id) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads the fragment's editMode, pageType and presenter directly, so rows must be rebound
     * whenever those change.
     */
    class AudioViewHolder extends ItemViewHolder2<AudioItem2> {
        private final CheckableFrameLayout checkboxFrame;
        private final CheckBox checkBox;
        private final TintWaveView playingWave;
        private final TextView nameView;
        private final TextView upNameView;

        private final View startPauseFrame;
        private final View startPauseView;
        private final ProgressBar progressBar;
        private final TextView progressText;

        private final TextView authorView;

        AudioViewHolder(View itemView) {
            super(itemView);

            checkboxFrame = (CheckableFrameLayout) itemView.findViewById(R.id.checkbox_frame);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            playingWave = (TintWaveView) itemView.findViewById(R.id.playing_state);
            nameView = (TextView) itemView.findViewById(R.id.name);
            upNameView = (TextView) itemView.findViewById(R.id.up_name);

            startPauseFrame = itemView.findViewById(R.id.start_pause_frame);
            startPauseView = itemView.findViewById(R.id.start_pause);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            progressText = (TextView) itemView.findViewById(R.id.progress_text);
            authorView = (TextView) itemView.findViewById(R.id.up_name2);


            // limit name view width
            nameView.setMaxWidth(DensityUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(itemView.getContext(), 74.0F));
        }

        @Override
        public void bindItem(AudioItem2 item) {
            // Local rows show the plain author and hide the download controls; download rows show
            // the formatted author, the progress and, outside edit mode, the start/pause control.
            if (item.listType == 0) {
                upNameView.setVisibility(View.INVISIBLE);
                authorView.setVisibility(View.VISIBLE);
                startPauseFrame.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else if (item.listType == 1) {
                upNameView.setVisibility(View.VISIBLE);
                authorView.setVisibility(View.GONE);
                startPauseFrame.setVisibility(editMode ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
            }

            checkboxFrame.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkboxFrame.setChecked(item.selected);
            nameView.setText(item.value.getName());
            upNameView.setText(itemView.getContext().getString(R.string.music_song_desc, item.value.getAuthor()));
            authorView.setText(item.value.getAuthor());
            // Only states 200 and 100 enable the start/pause control.
            startPauseView.setEnabled(item.value.getDownloadState() == 200 ||
                    item.value.getDownloadState() == 100);
            String desc;
            // download states: 100 idle, 200 downloading, 800 error, 1600/3200 paused
            switch (item.value.getDownloadState()) {
                case 800:
                    // Falls back to a generic error string when the audio has no error text.
                    desc = TextUtils.isEmpty(item.value.getErrorDesc()) ? itemView.getContext().getString(R.string.music_download_state_error) : item.value.getErrorDesc();
                    progressText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.music_daynight_color_red));
                    progressBar.setEnabled(false);
                    break;
                case 100:
                    desc = itemView.getContext().getString(R.string.music_download_state_idle);
                    progressText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.daynight_color_text_supplementary_light));
                    progressBar.setEnabled(false);
                    break;
                // Paused and downloading rows show progress and total size; only the downloading
                // state enables the bar.
                case 1600:
                case 3200:
                    desc = itemView.getContext().getString(R.string.music_download_state_pause, NumberFormatter.formatCountDouble(item.value.getProgress()),
                            NumberFormatter.formatCountDouble(item.value.getTotalSize()));
                    progressText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.daynight_color_text_supplementary_light));
                    progressBar.setEnabled(false);
                    break;
                case 200:
                    desc = itemView.getContext().getString(R.string.music_download_state_downloading, NumberFormatter.formatCountDouble(item.value.getProgress()),
                            NumberFormatter.formatCountDouble(item.value.getTotalSize()));
                    progressText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.theme_color_secondary));
                    progressBar.setEnabled(true);
                    break;
                // Unknown states show no text but still get their progress set below.
                default:
                    desc = "";
                    break;
            }
            progressText.setText(desc);
            // The animated overload exists from API 24. Percent is progress over total, e.g. 512
            // of 2048 gives 25; a zero total gives NaN or infinity, which the int cast turns into
            // 0 or Integer.MAX_VALUE, and the bar clamps that to its range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress((int) ((double) item.value.getProgress() / item.value.getTotalSize() * 100.0), true);
            } else {
                progressBar.setProgress((int) ((double) item.value.getProgress() / item.value.getTotalSize() * 100.0));
            }
            // Sends this audio's sid to the store's removeById through the presenter.
            startPauseFrame.setOnClickListener((ov) -> presenter.toggleAudioSelection(item.value));
            // In edit mode a tap toggles the row's selection; otherwise a local row plays the list
            // starting from this audio, and a download row does nothing.
            itemView.setOnClickListener((ov) -> {
                if (editMode) {
                    presenter.onAudioClick(item.value);
                } else {
                    if (item.listType == 0) {
                        presenter.deleteAudio(item.value);
                    }
                }
            });

            // This can change the checkbox frame's visibility, so it must run before the padding
            // below reads it.
            if (pageType == 0) {
                updatePlayingState(item.value);
            }

            // Left padding is 0 when the checkbox frame shows, and right padding is 0 when a
            // download row shows its start/pause control; otherwise each is 16dp.
            itemView.setPadding(checkboxFrame.getVisibility()==View.VISIBLE?0:DensityUtils.dpToPx(itemView.getContext(),16.0F),itemView.getPaddingTop(),item.listType==1&&!editMode?0:DensityUtils.dpToPx(itemView.getContext(),16.0F),itemView.getPaddingBottom());
        }

        /**
         * Marks the player's current source outside edit mode by showing the checkbox frame as a
         * holder for the wave, with the checkbox itself hidden; the wave animates only while the
         * player is playing.
         */
        private void updatePlayingState(LocalAudio audio) {
            MediaSource currentSource = MusicContext.ensureTracker().getRxPlayer().getCurrentSource();
            boolean isPlaying = MusicContext.ensureTracker().getRxPlayer().isPlaying();

            boolean specMode = !editMode && (currentSource != null && currentSource.getId() == audio.getSid());

            playingWave.setVisibility(specMode ? View.VISIBLE : View.GONE);
            checkboxFrame.setVisibility(editMode || specMode ? View.VISIBLE : View.GONE);
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

            if (isPlaying && playingWave.getVisibility() == View.VISIBLE) {
                playingWave.start();
            } else {
                playingWave.stop();
            }
        }
    }
}
