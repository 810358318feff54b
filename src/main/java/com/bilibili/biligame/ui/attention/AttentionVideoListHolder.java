/*
 * Binds a titled section that holds a horizontal strip of videos from one VideoGroupInfo.
 * setupViews attaches a VideoListAdapter, sharing the outer callback's listener, to the inherited
 * recyclerView, along with a last-item padding decoration. bind then fills the title, the video
 * list and the arrow text.
 */
package com.bilibili.biligame.ui.attention;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;
import app.player.BaseItemAdapter;
import app.player.BaseSectionHolder;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.biligame.api.VideoGroupInfo;

public class AttentionVideoListHolder extends BaseSectionHolder {

    @Override
    public void bind(Object data) {
        // data must be a VideoGroupInfo; a null one binds nothing, and a wrong type throws
        // ClassCastException.
        bind((VideoGroupInfo) data);
    }

    AttentionVideoListHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);
    }

    private VideoListAdapter videoAdapter;

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        // The base setup runs first; recyclerView and groupTitle, used in this class, come from
        // BaseSectionHolder.
        super.setupViews(inflater);
        videoAdapter = new VideoListAdapter(inflater);
        videoAdapter.setListener(getCallback().listener);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last video gets right padding from biligame_dip_12; other items keep
                // zero offsets.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.right = recyclerView.getContext().getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_12);
                }
            }
        });
    }

    public void bind(VideoGroupInfo videoGroupInfo) {
        if (videoGroupInfo != null) {
            groupTitle.setText(videoGroupInfo.title);
            videoAdapter.setItems(videoGroupInfo.videos);
            // A positive videoCount picks the count text, e.g. 8 gives biligame_video_count
            // formatted with 8; zero or less falls back to the biligame_more string.
            if (videoGroupInfo.videoCount > 0) {
                setArrowText(itemView.getContext().getString(AppResources6.StringIds.biligame_video_count, videoGroupInfo.videoCount));
            } else {
                setArrowText(itemView.getContext().getString(AppResources6.StringIds.biligame_more));
            }
            itemView.setTag(videoGroupInfo);
        }
    }

    private class VideoListAdapter extends BaseItemAdapter<BiligameVideo2> {

        private VideoListAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // Video cells come from AttentionGroupHolder.create, as in the pick card's strip.
            return AttentionGroupHolder.create(inflater, parent, this);
        }
    }

}
