package com.bilibili.upper.widget.commentdropdownmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.CallbackViewHolder;
import app.player.DanmuListFragment;
import app.player.EventBus4;
import app.player.ItemAdapter2;
import app.player.ResourceIds9;
import app.player.UploadReporter;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.upper.api.bean.danmu.VideosHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 只有一级菜单列表的Adapter
 */

class VideoSubMenuAdapter extends MenuItemListAdapter<DropDownMenuItem> {
    /**
     * A single-level list of video parts. Unlike CommentSelectAdapter, selection lives in each
     * item's isSelect flag.
     */
    private List<DropDownMenuItem> videos;

    VideoSubMenuAdapter(List<DropDownMenuItem> items) {
        this.videos = items;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds9.layout.bili_app_layout_list_item_upper_comment_select_av, parent, false);
        return new VideoViewHolder(view, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View convertView) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        viewHolder.bind(videos.get(position));
        holder.itemView.setTag(videos.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first keeps exactly one part selected.
                for (DropDownMenuItem item : videos) {
                    item.isSelect = false;
                }
                DropDownMenuItem item = videos.get(position);
                item.isSelect = true;

                g();

                // tag must be a VideoDetail.Videos or null, or the cast throws.
                EventBus4.getInstance().post(new VideosHolder((VideoDetail.Videos) item.tag));
                // Unlike CommentSelectAdapter, no position is sent.
                EventBus4.getInstance().post(new DanmuListFragment.PositionEvent());

                //主动选择分P
                UploadReporter.reportDanmukuMorePSelectClick();
            }
        });
    }

    /**
     * Returns 0 while no list is set.
     */
    @Override
    public int a() {
        return videos == null ? 0 : videos.size();
    }


    static class VideoViewHolder extends CallbackViewHolder {
        private TextView titleView;
        private TintImageView checkView;

        VideoViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            titleView = (TextView) itemView.findViewById(ResourceIds9.id.tv_av_name);
            checkView = (TintImageView) itemView.findViewById(ResourceIds9.id.check);
        }

        void bind(DropDownMenuItem item) {
            titleView.setText(item.name);
            if (item.isSelect) {
                titleView.setSelected(true);
                checkView.setVisibility(View.VISIBLE);
            } else {
                titleView.setSelected(false);
                checkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the list as given. The controller passes the page menu's own list, so both stay in
     * step.
     */
    @Override
    public void updateItems(ArrayList<DropDownMenuItem> items) {
        videos = items;
    }
}
