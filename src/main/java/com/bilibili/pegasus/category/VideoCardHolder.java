/*
 * Renders one recommended video card on a category page and handles its three click targets.
 * bindData fills the views from a BiliVideoV2 and keeps it as the item view's tag; onClick reads
 * it back, so binding must happen before any click. The more button opens a floating menu with a
 * watch-later entry, and the region label switches the hosting CategoryPagerActivity to the
 * video's subcategory. Any other tap opens the video. Tracking calls fire only after
 * setCategoryMeta has supplied a non-null category.
 */
package com.bilibili.pegasus.category;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.CountFormatter3;
import common.R;
import app.player.TimeFormatter4;

import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.pegasus.category.api.BiliVideoV2;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;

class VideoCardHolder extends CategoryFragmentBase.CategoryBaseHolder implements View.OnClickListener {
    protected View moreButton;
    protected TextView titleView;
    protected ImageView coverView;
    protected TextView danmakuView;
    protected TextView durationView;
    protected TextView regionView;
    protected TextView viewsView;
    private TagView coverBadge;
    /**
     * Set from outside through setCategoryMeta; while it is null, clicks still navigate but send
     * no tracking events.
     */
    private CategoryMeta categoryMeta;

    private VideoCardHolder(View itemView) {
        super(itemView);
        moreButton = itemView.findViewById(R.id.more);
        titleView = (TextView) itemView.findViewById(R.id.title);
        coverView = (ImageView) itemView.findViewById(R.id.cover);
        danmakuView = (TextView) itemView.findViewById(R.id.danmakus);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        regionView = (TextView) itemView.findViewById(R.id.region);
        viewsView = (TextView) itemView.findViewById(R.id.views);
        coverBadge = (TagView) itemView.findViewById(R.id.cover_badge);

        // The holder is the single listener for three views, and onClick tells them apart by view
        // id.
        itemView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        regionView.setOnClickListener(this);
    }

    static VideoCardHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_grid_item_category_recommend, parent, false);
        return new VideoCardHolder(view);
    }

    @Override
    public void bindData(Object data) {
        // Data of any other type is ignored, which leaves the previous tag and text in place.
        if (!(data instanceof BiliVideoV2)) {
            return;
        }

        itemView.setTag(data);
        BiliVideoV2 biliVideo = (BiliVideoV2) data;
        // The more button shows only when jumpTo equals "av", ignoring case; an empty jumpTo hides
        // it.
        if (!TextUtils.isEmpty(biliVideo.jumpTo) && "av".equalsIgnoreCase(biliVideo.jumpTo)) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadImage(biliVideo.cover, coverView);
        titleView.setText(biliVideo.title);
        viewsView.setText(CountFormatter3.formatCount(biliVideo.play, "--"));
        danmakuView.setText(CountFormatter3.formatCount(biliVideo.danmaku, "--"));
        // duration is scaled by 1000 before formatting, so 90 becomes 90000. Zero or less hides
        // the field with INVISIBLE, which keeps its space in the layout.
        if (biliVideo.duration > 0L) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(TimeFormatter4.formatDuration(biliVideo.duration * 1000L));
        } else {
            durationView.setVisibility(View.INVISIBLE);
        }
        regionView.setText(biliVideo.rname);
        // The pay badge shows only when ugcPay is exactly 1.
        coverBadge.setVisibility(biliVideo.ugcPay == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        final BiliVideoV2 video = (BiliVideoV2) itemView.getTag();
        if (v.getId() == R.id.more) {
            final List menus = new ArrayList<>();
            menus.add(ListMenus.createWatchLaterItem(context, "分区推荐页", video.param));
            ListMenus.showFloatMenu(context, v, menus);
        } else if (v.getId() == R.id.region) {
            final Activity activity = ThemeUtils.getActivity(context);
            // Region taps do nothing when the card sits in any other activity.
            if (activity instanceof CategoryPagerActivity) {
                ((CategoryPagerActivity) activity).selectSubPartition(video.rid);

                if (categoryMeta != null) {
                    // Both subcategory events are sent for one tap, with the video's rid as text
                    // in itemParam.
                    CategoryTracker.trackHomeVideoCardSubdirectoryClick(categoryMeta.mTypeName, video.rname, String.valueOf(video.rid));
                    CategoryTracker.trackVideoCardSubdirectoryClick(categoryMeta.mTypeName, video.rname, String.valueOf(video.rid));
                }
            }
        } else {
            // Every view other than the more button and the region label ends here and opens the
            // video.
            CategoryRouter.openVideoCard(v.getContext(), video, 52, 22, "traffic.area-rec.0.0");

            if (categoryMeta != null) {
                CategoryTracker.trackHomeVideoClick(categoryMeta.mTypeName, video.param);
            }
        }
    }

    public void setCategoryMeta(CategoryMeta meta) {
        this.categoryMeta = meta;
    }
}
