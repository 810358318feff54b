/*
 * Header holder for a video group. bind shows the cover, a line with the game and category, an
 * optional tag, the group name and the watch count, then stores the data as the itemView tag.
 * detailText is left package-visible so the fragment can attach the click that opens the game.
 */
package com.bilibili.biligame.ui.attention;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.Bindable;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.ListUtils;

import com.bilibili.biligame.api.BiligameVideoGroupTop;
import com.bilibili.lib.image.drawee.StaticImageView;

public class VideoGroupTopHolder extends CallbackViewHolder implements Bindable {

    private StaticImageView coverImage;
    private TextView typeText;
    private TextView tagText;
    private TextView nameText;
    private TextView numText;
    TextView detailText;

    @Override
    public void bind(Object data) {
        // The cast means data of any other type throws ClassCastException.
        bind((BiligameVideoGroupTop) data);
    }

    public static VideoGroupTopHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_video_group_top, parent, false);
        return new VideoGroupTopHolder(view, callback);
    }

    private VideoGroupTopHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);

        coverImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.cover);
        typeText = (TextView) itemView.findViewById(AppResources6.IdRes2.type);
        tagText = (TextView) itemView.findViewById(AppResources6.IdRes2.tag);
        nameText = (TextView) itemView.findViewById(AppResources6.IdRes2.name);
        numText = (TextView) itemView.findViewById(AppResources6.IdRes2.num);
        detailText = (TextView) itemView.findViewById(AppResources6.IdRes2.detail);
    }

    public void bind(BiligameVideoGroupTop game) {

        GameImageLoader.loadImage(game.cover, coverImage);

        typeText.setText(ListUtils.joinNonBlank(" · ", game.gameName, game.categoryName));
        if (TextUtils.isEmpty(game.tag)) {
            // INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift
            // between groups with and without a tag.
            tagText.setVisibility(View.INVISIBLE);
        } else {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(game.tag);
        }
        nameText.setText(game.name);
        // The formatted watch count is passed as the format argument of the biligame_watch string.
        numText.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_watch, GameStatusUtils.formatCommentCount((long) game.watchCount)));

        // The fragment's detail click reads this tag to decide which page to open.
        itemView.setTag(game);
    }
}
