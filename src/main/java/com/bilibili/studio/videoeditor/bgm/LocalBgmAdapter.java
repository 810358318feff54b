package com.bilibili.studio.videoeditor.bgm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.CommonReportParams;
import app.player.EventBus3;
import app.player.PlaybackController;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListActivity;
import com.bilibili.studio.videoeditor.picker.bean.AudioItem;
import com.bilibili.studio.videoeditor.picker.event.EventAudioChoose;

import java.util.ArrayList;
import java.util.List;

/**
 * The local music tab: the device's songs one a row, then a row that opens the folder browser.
 * A tap on a song plays it from the start (a second tap pauses or resumes it); the chosen song's
 * seek bar moves the playback and sets where the music starts, and its button hands the song to
 * the editor and closes the music list.
 */
public class LocalBgmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSeekListener {
        void onSeek(int time);
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final int TYPE_SONG = 0;
    private static final int TYPE_ENTRY = 1;

    private final BgmListActivity activity;
    private final List<AudioItem> items = new ArrayList<>();
    private int selectedPosition = -1;
    private boolean playing;
    private int seekPosition;
    private int mode;
    private OnSeekListener seekListener;
    private OnCloseListener closeListener;

    public LocalBgmAdapter(BgmListActivity activity) {
        this.activity = activity;
    }

    public void setSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /** The music list's caller type, reported with the chosen song. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** A null list empties the tab; the selection is cleared either way. */
    public void setItems(@Nullable List<AudioItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = -1;
        playing = false;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        playing = false;
        notifyDataSetChanged();
    }

    /** Keeps the selection; only the playing mark changes. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_SONG : TYPE_ENTRY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ENTRY) {
            View view = inflater.inflate(R.layout.layout_local_bgm_entry, parent, false);
            view.setOnClickListener(v -> {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new SongHolder(inflater.inflate(R.layout.layout_local_bgm_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongHolder) {
            ((SongHolder) holder).bind(items.get(position), position == selectedPosition);
        }
    }

    private void onSongClick(int position) {
        AudioItem item = items.get(position);
        if (position == selectedPosition) {
            playing = !playing;
            if (playing) {
                PlaybackController.getInstance().resume();
            } else {
                PlaybackController.getInstance().pause();
            }
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        playing = true;
        seekPosition = 0;
        PlaybackController.getInstance().setDataSource(activity.getApplicationContext(), 1, item.path);
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    private void onUse(AudioItem item) {
        CommonReportParams.reportLocalMusicListConfirm(mode);
        EventBus3.getInstance().post(new EventAudioChoose(item.path, item.name, seekPosition));
        activity.finish();
    }

    private class SongHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView use;
        final SeekBar seek;

        SongHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.local_bgm_name);
            info = itemView.findViewById(R.id.local_bgm_info);
            use = itemView.findViewById(R.id.local_bgm_use);
            seek = itemView.findViewById(R.id.local_bgm_seek);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position >= 0 && position < items.size()) {
                    onSongClick(position);
                }
            });
            use.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position >= 0 && position < items.size()) {
                    onUse(items.get(position));
                }
            });
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        seekPosition = progress;
                        if (seekListener != null) {
                            seekListener.onSeek(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        void bind(AudioItem item, boolean selected) {
            name.setText(item.name);
            long seconds = item.duration / 1000;
            String duration = String.format("%d:%02d", seconds / 60, seconds % 60);
            info.setText(item.artist == null ? duration : item.artist + " · " + duration);
            use.setVisibility(selected ? View.VISIBLE : View.GONE);
            seek.setVisibility(selected ? View.VISIBLE : View.GONE);
            seek.setMax((int) item.duration);
            seek.setProgress(selected ? seekPosition : 0);
        }
    }
}
