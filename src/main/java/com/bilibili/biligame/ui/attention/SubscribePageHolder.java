/*
 * Binds one strategy subscription entry with its title, cover, category line and view count. It
 * adds either an author block with up count and summary (contentType 1) or a play icon
 * (contentType 2). Read state lives in StringListSingleton: isRead picks the title color during
 * binding, and markAsRead records an article id and recolors the title at once. The entry is
 * stored as the tag on itemView and on the child views that are shown, so click handlers can fetch
 * it.
 */
package com.bilibili.biligame.ui.attention;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.ListUtils;

import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.helper.StringListSingleton;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

public class SubscribePageHolder extends CallbackViewHolder {

    /**
     * Inflates the row without attaching it to parent.
     */
    public static SubscribePageHolder create(ViewGroup parent, ItemAdapter2 callback) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppResources6.LayoutIds.biligame_item_strategy_subscribe_page, parent, false);
        return new SubscribePageHolder(itemView, callback);
    }

    private TextView category;
    private TextView upText;
    private ImageView upImage;
    StaticImageView userImage;
    StaticImageView coverImage;
    TextView userName;
    public TextView summary;
    TextView articleTitle;
    ImageView playIcon;
    private ImageView viewIcon;
    private TextView viewText;


    private SubscribePageHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);

        userImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_user_img);
        userName = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_user_name);
        articleTitle = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_article_title);
        coverImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_cover_img);
        playIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_play_video_img);
        summary = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_summary);
        category = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_catagory);
        viewIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_view_img);
        viewText = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_view_text);
        upText = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_up_text);
        upImage = (ImageView) itemView.findViewById(AppResources6.IdRes2.biligame_strategy_subscribe_page_up_img);
    }

    public void bind(BiligameStrategyPage subscribePage) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // contentType 1 shows the author, the up count and the summary, and hides the play icon.
        if (subscribePage.contentType == 1) {
            playIcon.setVisibility(View.GONE);
            upImage.setVisibility(View.VISIBLE);
            upText.setVisibility(View.VISIBLE);
            imageLoader.setPlaceholder(AppResources6.DrawableRes2.biligame_up_ic, upImage);
            upText.setText(ListUtils.formatCountK(subscribePage.upCount));
            summary.setVisibility(View.VISIBLE);
            summary.setText(subscribePage.strategySummary);
            userImage.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            GameImageLoader.loadImage(subscribePage.userAvatar, userImage);
            userName.setText(subscribePage.userName);
            // These tags let listeners on each view find the entry; the play icon is not tagged in
            // this branch.
            articleTitle.setTag(subscribePage);
            summary.setTag(subscribePage);
            coverImage.setTag(subscribePage);
            userImage.setTag(subscribePage);
            userName.setTag(subscribePage);
        } else if (subscribePage.contentType == 2) {
            upImage.setVisibility(View.GONE);
            upText.setVisibility(View.GONE);
            summary.setVisibility(View.GONE);
            userImage.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            imageLoader.setPlaceholder(AppResources6.DrawableRes2.biligame_play_video_ic, playIcon);
            playIcon.setTag(subscribePage);
            articleTitle.setTag(subscribePage);
            coverImage.setTag(subscribePage);
        }
        itemView.setTag(subscribePage);
        articleTitle.setText(subscribePage.articleTitle);
        // Read articles get biligame_black_99 and unread ones biligame_black_33; markAsRead sets
        // the same read color, so a later bind agrees with it.
        articleTitle.setTextColor(isRead(subscribePage.articleId) ? ContextCompat.getColor(articleTitle.getContext(), AppResources6.ColorRes2.biligame_black_99) : ContextCompat.getColor(articleTitle.getContext(), AppResources6.ColorRes2.biligame_black_33));
        GameImageLoader.loadImage(subscribePage.clipCoverImage, coverImage);
        // The category line joins strategyCategoryName and the game name plus expandedName with
        // "·".
        category.setText(ListUtils.joinNonBlank("·", subscribePage.strategyCategoryName, GameStatusUtils.joinNonEmpty(subscribePage.gameName, subscribePage.expandedName)));
        imageLoader.setPlaceholder(AppResources6.DrawableRes2.biligame_view_ic, viewIcon);
        // The view count is formatted by ListUtils.formatCountK, as the up count is.
        viewText.setText(ListUtils.formatCountK(subscribePage.viewCount));
    }

    void markAsRead(String articleId, TextView articleTitle) {
        // Adding the id makes isRead return true for this article in later binds.
        StringListSingleton.getInstance().addItem(articleId);
        articleTitle.setTextColor(ContextCompat.getColor(articleTitle.getContext(), AppResources6.ColorRes2.biligame_black_99));
    }

    private boolean isRead(String articleId) {
        return StringListSingleton.getInstance().containsItem(articleId);
    }
}
