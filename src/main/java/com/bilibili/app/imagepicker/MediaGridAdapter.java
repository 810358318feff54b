package com.bilibili.app.imagepicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BoxingManager;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: a camera cell first when the picker config asks for the camera, then one
 * {@link MediaItemLayout} a media. A cell's view carries its media as tag and its index in the media
 * list under R.id.media_item_check.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEDIA = 1;

    public interface MediaClickListener {
        /** The check area of a cell (v: its MediaItemLayout) was tapped. */
        void onMediaSelect(View v, BaseMedia media);
    }

    private final Context context;
    private final List<BaseMedia> medias = new ArrayList<>();
    private final List<BaseMedia> selectedMedias = new ArrayList<>();
    private View.OnClickListener headerClickListener;
    private View.OnClickListener itemClickListener;
    private MediaClickListener mediaClickListener;

    public MediaGridAdapter(Context context) {
        this.context = context;
    }

    private int headerCount() {
        return BoxingManager.getInstance().getConfig() != null && BoxingManager.getInstance().getConfig().isNeedCamera() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_MEDIA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView camera = new TextView(context);
            camera.setGravity(Gravity.CENTER);
            camera.setText(R.string.picker_camera);
            camera.setMinHeight(parent.getWidth() / 3);
            camera.setOnClickListener(headerClickListener);
            return new RecyclerView.ViewHolder(camera) { };
        }
        return new RecyclerView.ViewHolder(new MediaItemLayout(context)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        final int index = position - headerCount();
        final BaseMedia media = medias.get(index);
        final MediaItemLayout item = (MediaItemLayout) holder.itemView;
        item.setMedia(media);
        item.setTag(media);
        item.setTag(R.id.media_item_check, index);
        item.setOnClickListener(itemClickListener);
        item.getCheckView().setOnClickListener(v -> {
            if (mediaClickListener != null) {
                mediaClickListener.onMediaSelect(item, media);
            }
        });
    }

    @Override
    public int getItemCount() {
        return headerCount() + medias.size();
    }

    public void setHeaderClickListener(View.OnClickListener listener) {
        headerClickListener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setMediaClickListener(MediaClickListener listener) {
        mediaClickListener = listener;
    }

    /** Adds a loaded page of media. */
    public void setMedia(List<BaseMedia> data) {
        medias.addAll(data);
        notifyDataSetChanged();
    }

    public List<BaseMedia> getMediaList() {
        return medias;
    }

    public void setSelectedMedia(List<BaseMedia> selected) {
        if (selected != null) {
            selectedMedias.clear();
            selectedMedias.addAll(selected);
        }
    }

    public List<BaseMedia> getSelectedList() {
        return selectedMedias;
    }

    public void clear() {
        medias.clear();
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
