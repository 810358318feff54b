/*
 * Binds one search-result user entry into a list row: the avatar, the highlighted name, fan and
 * video counts, an official badge, and a follow button whose state depends on whether the network
 * is online. A row click records an event and opens the user's page through the item's page
 * router. A follow click is handed to the hosting search page fragment, which performs the toggle.
 * Because this bind is the only place that sets the button, a change to the user's follow state
 * shows only after the row is bound again.
 */
package com.bilibili.music.app.ui.search.subpage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.player.ContextItem;
import app.player.ItemViewHolder2;
import app.player.NetworkMonitor;
import app.player.R2;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.domain.search.SearchResult;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

class SearchUserHolder extends ItemViewHolder2<ContextItem<SearchResult.UserItem>> {

    public static final int layoutRes = R2.layout.music_item_search_user;

    private final SimpleDraweeView cover;
    private final TextView titleView;
    private final TextView fanCountView;
    private final TextView videoCountView;
    private final Button followButton;
    private final View officialBadge;

    SearchUserHolder(View itemView) {
        super(itemView);
        cover = (SimpleDraweeView) itemView.findViewById(R2.id.cover);
        titleView = (TextView) itemView.findViewById(R2.id.title);
        fanCountView = (TextView) itemView.findViewById(R2.id.fan_count);
        videoCountView = (TextView) itemView.findViewById(R2.id.video_count);
        followButton = (Button) itemView.findViewById(R2.id.follow);
        officialBadge = itemView.findViewById(R2.id.official_badge);
    }

    @Override
    public void bindItem(ContextItem<SearchResult.UserItem> item) {
        final SearchResult.UserItem user = item.data;
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), user.cover), cover);
        titleView.setText(TextSpanHelper.highlightKeywords(itemView.getContext(), user.name));
        fanCountView.setText(itemView.getContext().getString(R2.string.music_search_user_fans, NumberFormatter.formatCount(user.fansCount)));
        // The video-count line is filled from the user's playCount field.
        videoCountView.setText(itemView.getContext().getString(R2.string.music_search_user_video, NumberFormatter.formatCount(user.playCount)));
        // A certType of -1 hides the badge with GONE, which frees its space; any other value shows
        // it.
        officialBadge.setVisibility(item.data.certType == -1 ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataStatistics.getInstance().reportEvent("search_click_musician");
                PageRouter pageRouter = item.contextRef.get();
                if (pageRouter != null) {
                    pageRouter.openUri("bilibili://music/uper/" + user.id);
                }
            }
        });

        // When offline, the button is disabled but still shows this user's follow state. The click
        // listener stays as the last online bind left it.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            followButton.setEnabled(false);
            followButton.setSelected(user.hasFollowed());
            followButton.setText(user.hasFollowed() ? R2.string.music_has_followed : R2.string.music_follow);
        } else {
            // Enabling the button and attaching a fresh listener happen together here, so each
            // online bind points the button at the user currently in this row.
            followButton.setEnabled(true);
            // Selected state and label follow hasFollowed, for example a followed user gets a
            // selected button with the followed label.
            followButton.setSelected(user.hasFollowed());
            followButton.setText(user.hasFollowed() ? R2.string.music_has_followed : R2.string.music_follow);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter pageRouter = item.contextRef.get();
                    // Only a SearchPageFragment router can toggle a follow. With any other router,
                    // or none, the tap does nothing.
                    if (pageRouter != null && pageRouter instanceof SearchPageFragment) {
                        ((SearchPageFragment) pageRouter).toggleFollow(user);
                    }
                }
            });
        }
    }
}
