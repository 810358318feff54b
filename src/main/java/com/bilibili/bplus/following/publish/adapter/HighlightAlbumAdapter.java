/*
 * Shows the same album rows as AlbumAdapter, but marks selection differently. The selected album's
 * row layout gets a gray card background and every other row gets the normal card background,
 * instead of the check icon being shown or hidden.
 */
package com.bilibili.bplus.following.publish.adapter;

import android.content.Context;
import android.view.View;

import app.AppResources8;

import com.bilibili.boxing.model.entity.AlbumEntity;

public class HighlightAlbumAdapter extends AlbumAdapter {
    public HighlightAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    protected void updateCheckedState(AlbumViewHolder holder, AlbumEntity entity) {
        final View view = holder.layoutView;
        if (entity.mIsSelected) {
            view.setBackgroundColor(view.getContext().getResources().getColor(AppResources8.ColorRes.card_gray));
        } else {
            view.setBackgroundColor(view.getContext().getResources().getColor(AppResources8.ColorRes.card_background));
        }
    }
}
