/*
 * Row holder for one video in a video group. create inflates the row, and bind fills in the cover,
 * title, author, play count and comment count. bind then stores the video as the itemView tag,
 * which the fragment's click listener reads to open the video.
 */
package com.bilibili.biligame.ui.attention;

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

import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.lib.image.drawee.StaticImageView;

public class VideoGroupHolder extends CallbackViewHolder implements Bindable {

    private StaticImageView coverImage;
    private TextView titleText;
    private TextView nameText;
    private TextView playNumText;
    private TextView commentNumText;

    @Override
    public void bind(Object data) {
        // The cast means any data other than a BiligameVideo2 throws ClassCastException.
        bind((BiligameVideo2) data);
    }

    public static VideoGroupHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_video_group, parent, false);
        return new VideoGroupHolder(view, callback);
    }

    private VideoGroupHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);

        coverImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.icon);
        titleText = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
        nameText = (TextView) itemView.findViewById(AppResources6.IdRes2.name);
        playNumText = (TextView) itemView.findViewById(AppResources6.IdRes2.play_num);
        commentNumText = (TextView) itemView.findViewById(AppResources6.IdRes2.comment_num);
    }

    public void bind(BiligameVideo2 video) {
        GameImageLoader.loadImage(video.pic, coverImage);
        titleText.setText(video.title);
        nameText.setText(video.author);
        // play and videoReview are both widened to long and then formatted by formatCommentCount.
        playNumText.setText(GameStatusUtils.formatCommentCount((long) video.play));
        commentNumText.setText(GameStatusUtils.formatCommentCount((long) video.videoReview));

        // Set last; the fragment's row click does nothing until a video has been tagged.
        itemView.setTag(video);
    }
}
