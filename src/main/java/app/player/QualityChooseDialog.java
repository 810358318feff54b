/*
 * Lets the user pick an audio quality from a bottom-sheet list, either for a download or for
 * playback. newInstance packs the options into arguments, keeps the callback on the instance and
 * shows the dialog; onViewCreated reads the arguments back, sorts the qualities and builds the
 * list. The list marks the row whose type equals selectedType. In playback mode a tap reports the
 * old and new quality and closes the dialog; in download mode taps only record pendingQuality,
 * which the bottom button reports. With auto-dismiss on, any change of the player's current source
 * closes the dialog, and that subscription ends in onDestroyView.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.music.app.ui.settings.DefaultQualityFragment;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import app.player.DensityUtils;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.view.TextSpanHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class QualityChooseDialog extends BottomSheetDialogFragment {
    private AudioQualityListener callback;
    /**
     * Type of the quality marked as selected. It starts from the default-quality argument and
     * follows taps.
     */
    private int selectedType;
    private List<AudioQuality> qualities;
    private Subscription subscription;
    /**
     * Last quality tapped in download mode; null until a tap.
     */
    private AudioQuality pendingQuality;

    /**
     * An isDownload value of 1 selects download mode. Show failures are reported, and the dialog
     * is returned whether or not it was shown.
     */
    public static QualityChooseDialog newInstance(FragmentManager fragmentManager,
                                                  ArrayList<AudioQuality> qualities,
                                                  int defaultQuality,
                                                  int isDownload,
                                                  boolean autoDismiss,
                                                  @NonNull AudioQualityListener callback) {
        QualityChooseDialog dialog = new QualityChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_is_download", isDownload);
        bundle.putBoolean("arg_auto_dismiss", autoDismiss);
        // A null or empty list is replaced by a one-item list holding AudioQuality.DEFAULT, so the
        // sheet always has a row.
        if (qualities != null && qualities.size() != 0) {
            bundle.putParcelableArrayList("arg_qualities", qualities);
        } else {
            ArrayList<AudioQuality> default128K = new ArrayList<>();
            default128K.add(AudioQuality.DEFAULT);
            bundle.putParcelableArrayList("arg_qualities", default128K);
        }
        bundle.putInt("arg_default_quality", defaultQuality);
        dialog.setArguments(bundle);
        // The callback is kept only in a field, not in the arguments, and every use checks it for
        // null.
        dialog.setCallback(callback);
        try {
            dialog.show(fragmentManager, QualityChooseDialog.class.getSimpleName());
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_quality_choose, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments default to download mode, auto-dismiss on and selected type 1.
        final boolean download = getArguments().getInt("arg_is_download", 1) == 1;
        final boolean autoDismiss = getArguments().getBoolean("arg_auto_dismiss", true);
        selectedType = getArguments().getInt("arg_default_quality", 1);
        qualities = getArguments().getParcelableArrayList("arg_qualities");
        if (qualities == null) {
            qualities = Collections.emptyList();
        } else {
            // Sorting uses AudioQuality's natural order, and row positions index into this sorted
            // list.
            Collections.sort(qualities);
        }
        TextView storage_remain = view.findViewById(R.id.storage_remain);
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        TextView cancelButton = view.findViewById(R.id.cancel);
        View defaultTip = view.findViewById(R.id.choose_default_hint);
        View defaultQuality = view.findViewById(R.id.choose_default);
        // add list divider
        listView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                .setColor(R.color.daynight_color_divider_line_for_white)
                .setStartOffset(DensityUtils.dpToPx(getContext(), 20))
                .setSize(1)
                .setOrientation(1)
                .setPredicate(adapterPos -> true)
                .build()
        );

        // In download mode this button confirms the choice. It sends an empty AudioQuality as the
        // old quality and the pending choice as the new one (an empty AudioQuality if nothing was
        // tapped), then closes. In playback mode it only closes.
        cancelButton.setText(download ? R.string.music_start_download : R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            if (download && callback != null) {
                callback.onQualityChanged(new AudioQuality(),
                        pendingQuality == null ? new AudioQuality() : pendingQuality);
            }
            dismissAllowingStateLoss();
        });
        // Download mode shows the music directory for storage. Playback mode instead shows an
        // entry that opens the default-quality settings page and closes this sheet.
        if (download) {
            storage_remain.setVisibility(View.VISIBLE);
            storage_remain.setText(getString(R.string.music_quality_choose_storage_remain,
                    RxAudioDownloadManager.getInstance(getContext()).getMusicDirectory()));
        } else {
            defaultTip.setVisibility(View.VISIBLE);
            defaultQuality.setVisibility(View.VISIBLE);
            defaultQuality.setOnClickListener(v -> {
                DataStatistics.getInstance().reportEvent("song_detail_click_set_quality");
                PageOpener.open(
                        getContext(),
                        DefaultQualityFragment.class.getName()
                );
                dismiss();
            });
        }
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(true);
        listView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((QualityItemHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }

            public QualityItemHolder createItemHolder(ViewGroup parent, int viewType) {
                final QualityItemHolder holder = QualityItemHolder
                        .create(LayoutInflater.from(parent.getContext()), parent);
                holder.itemView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    // Taps are ignored while the position is NO_POSITION (-1) during layout
                    // changes; tapping the type that is already selected does nothing.
                    if (position >= 0) {
                        AudioQuality selectedItem = qualities.get(position);
                        if (selectedType != selectedItem.type) {
                            //set current quality
                            if (!download) {
                                DataStatistics.getInstance().reportEvent("song_detail_click_changeQuality");
                                // notify callback to change quality
                                for (AudioQuality quality : qualities) {
                                    if (quality.type != selectedType) {
                                        continue;
                                    }
                                    if (callback != null) {
                                        callback.onQualityChanged(quality, selectedItem);
                                        dismissAllowingStateLoss();
                                        return;
                                    }
                                }
                            } else {
                                // Download mode leaves the choice for the bottom button to report.
                                pendingQuality = selectedItem;
                            }
                            selectedType = selectedItem.type;
                            // Rebinds all rows so the hook moves from the old row to the new one.
                            notifyDataSetChanged();
                        }
                    }
                });
                return holder;
            }

            public void bindItem(QualityItemHolder holder, int position) {
                AudioQuality data = qualities.get(position);
                final boolean enable = true;
                holder.bind(data, enable, data.type == selectedType);
            }

            @Override
            public int getItemCount() {
                return qualities.size();
            }
        });

        if (autoDismiss) {
            // Closes the dialog on every emission of the player's source-change stream.
            subscription = MusicContext.ensureTracker().getRxPlayer().observeSourceChange()
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(pair -> dismissAllowingStateLoss(),
                            RxErrorAction.create()
                    );
        }
    }

    @Override
    public void onDestroyView() {
        // The subscription stays null when auto-dismiss was off.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    public void setCallback(AudioQualityListener callback) {
        this.callback = callback;
    }

    public static class QualityItemHolder extends RecyclerView.ViewHolder {
        public final TextView qualityText;
        public final View hookIcon;

        public static QualityItemHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.music_item_quality_choose, parent, false);
            return new QualityItemHolder(view);
        }

        QualityItemHolder(View itemView) {
            super(itemView);
            qualityText = itemView.findViewById(R.id.quality_text);
            qualityText.setIncludeFontPadding(false);
            hookIcon = itemView.findViewById(R.id.hook);
        }

        /**
         * Without a tag, the text is the description, plus the bps in full-width brackets when
         * present; for example, desc HQ and bps 320K give HQ（320K）. With a tag, the same text is
         * used, or the description plus a space when bps is empty, and TextSpanHelper draws it
         * with the tag as a badge.
         */
        public void bind(AudioQuality quality, boolean enable, boolean selected) {
            qualityText.setEnabled(enable);
            itemView.setEnabled(enable);
            qualityText.setText(quality.desc);
            hookIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(quality.tag)) {
                String desc = TextUtils.isEmpty(quality.bps) ? quality.desc :
                        quality.desc + "（" + quality.bps + "）";
                qualityText.setText(desc);
            } else {
                // 有标签
                String desc = TextUtils.isEmpty(quality.bps) ? quality.desc + " " :
                        quality.desc + "（" + quality.bps + "）";
                TextSpanHelper.setTitleWithBadge(qualityText, desc, quality.tag, false);
            }
        }
    }
}
