/*
 * Shows one video row from a BiligameVideo2 (cover, title, play count and review count), then
 * stores the object as the item view tag. create inflates the layout, and the constructor looks up
 * the four views once.
 */
package com.bilibili.biligame.ui.attention;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.Bindable;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.lib.image.drawee.StaticImageView;

public class AttentionGroupHolder extends CallbackViewHolder implements Bindable {
    private StaticImageView cover;
    private TextView titleView;
    private TextView playNumView;
    private TextView commentView;

    @Override
    public void bind(Object data) {
        bindContent((BiligameVideo2) data);
    }

    public static AttentionGroupHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 itemAdapter) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_group, parent, false);
        return new AttentionGroupHolder(view, itemAdapter);
    }


    private AttentionGroupHolder(View itemView, ItemAdapter2 itemAdapter2) {
        super(itemView, itemAdapter2);
        cover = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.image);
        titleView = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
        playNumView = (TextView) itemView.findViewById(AppResources6.IdRes2.play_num);
        commentView = (TextView) itemView.findViewById(AppResources6.IdRes2.comment_num);
    }

    public void bindContent(BiligameVideo2 info) {
        GameImageLoader.loadImage(info.pic, cover);
        titleView.setText(info.title);
        // A zero count shows a dash instead of a formatted zero.
        playNumView.setText(info.play == 0 ? "-" : GameStatusUtils.formatCountWan(info.play));
        commentView.setText(info.videoReview == 0 ? "-" : GameStatusUtils.formatCountWan(info.videoReview));
        itemView.setTag(info);
    }

}
