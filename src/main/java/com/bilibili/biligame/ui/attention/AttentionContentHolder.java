/*
 * Shows one recommended video row: bindContent fills the cover, avatar, name, title, duration,
 * play and danmaku counts, publish time, an optional tag and a verification badge from a
 * RecommendVideoInfo, then stores that object as the item view tag, which AttentionAdapter reads
 * back when it reports exposure. create inflates the layout, and the constructor looks up every
 * view once.
 */
package com.bilibili.biligame.ui.attention;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.Bindable;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.RecommendVideoInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

public class AttentionContentHolder extends CallbackViewHolder implements Bindable {
    private StaticImageView cover;
    StaticImageView avatarView;
    private ImageView verifyIcon;
    TextView nameView;
    private TextView titleView;
    private TextView timeView;
    private TextView watchCountView;
    private TextView danmakuCountView;
    private TextView dateView;
    TextView tagView;

    /**
     * Entry point for generic Bindable callers; data that is not a RecommendVideoInfo fails the
     * cast.
     */
    @Override
    public void bind(Object data) {
        bindContent((RecommendVideoInfo) data);
    }

    public static AttentionContentHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 itemAdapter) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_content, parent, false);
        return new AttentionContentHolder(view, itemAdapter);
    }


    private AttentionContentHolder(View itemView, ItemAdapter2 itemAdapter2) {
        super(itemView, itemAdapter2);
        cover = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.image);
        avatarView = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.icon);
        verifyIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.user_type);
        nameView = (TextView) itemView.findViewById(AppResources6.IdRes2.name);
        titleView = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
        timeView = (TextView) itemView.findViewById(AppResources6.IdRes2.time);
        watchCountView = (TextView) itemView.findViewById(AppResources6.IdRes2.watch_num);
        danmakuCountView = (TextView) itemView.findViewById(AppResources6.IdRes2.comment_num);
        dateView = (TextView) itemView.findViewById(AppResources6.IdRes2.date);
        tagView = (TextView) itemView.findViewById(AppResources6.IdRes2.tag);
    }

    public void bindContent(RecommendVideoInfo info) {
        // A null info returns before any view or the tag is touched, so the row keeps whatever it
        // showed last.
        if (info == null) {
            return;
        }
        GameImageLoader.loadImage(info.cover, cover);
        GameImageLoader.loadImage(info.face, avatarView);
        nameView.setText(info.name);
        titleView.setText(info.title);
        // A zero duration hides the label with INVISIBLE, which keeps its space, whereas the zero
        // counts below use GONE and collapse.
        if (info.duration == 0) {
            timeView.setVisibility(View.INVISIBLE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(ListUtils.formatDuration(info.duration, false));
        }
        if (info.play == 0) {
            watchCountView.setVisibility(View.GONE);
        } else {
            watchCountView.setVisibility(View.VISIBLE);
            // The count goes through formatCountWan before it is inserted into the string
            // resource.
            watchCountView.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_watch, GameStatusUtils.formatCountWan(info.play)));
        }
        if (info.danmaku == 0) {
            danmakuCountView.setVisibility(View.GONE);
        } else {
            danmakuCountView.setVisibility(View.VISIBLE);
            danmakuCountView.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_danmaku, GameStatusUtils.formatCountWan(info.danmaku)));
        }
        // pubDate is first converted by formatDateTime, and the result is passed to formatTimeAgo
        // with the context.
        dateView.setText(ListUtils.getInstance().formatTimeAgo(ListUtils.getInstance().formatDateTime(info.pubDate), itemView.getContext()));
        if (TextUtils.isEmpty(info.tagName)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            // For this one gameBaseId the tag shows a fixed string resource instead of tagName; it
            // still appears only when tagName is non-empty.
            if (info.gameBaseId == 49) {
                tagView.setText(tagView.getContext().getString(AppResources6.StringIds.biligame_fgo_name));
            } else {
                tagView.setText(info.tagName);
            }
        }
        // officialVerifyType 0 shows the personal badge, 1 shows the enterprise badge, and any
        // other value hides the icon.
        if (info.officialVerifyType == 0) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(AppResources6.DrawableRes2.biligame_mine_verify_personal);
        } else if (info.officialVerifyType == 1) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(AppResources6.DrawableRes2.biligame_mine_verify_enterprise);
        } else {
            verifyIcon.setVisibility(View.GONE);
        }
        // Set last, after every field is shown; the adapter's exposure report casts it back to
        // RecommendVideoInfo.
        itemView.setTag(info);
    }

}
