/*
 * Binds one card: a cover image, a type line, an optional game tag, a title, an optional watch
 * count and a horizontal strip of videos. The factory inflates the layout. The constructor finds
 * the views and wires a nested PickVideoAdapter that takes its listener from the outer callback.
 * bind(AttentionPickInfo) then fills everything from one pick and stores that pick as the item
 * view's tag.
 */
package com.bilibili.biligame.ui.attention;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.BaseItemAdapter;
import app.player.Bindable;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ListUtils;

import com.bilibili.biligame.api.AttentionPickInfo;
import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.lib.image.drawee.StaticImageView;

import tv.danmaku.bili.widget.RecyclerView;

public class AttentionPickHolder extends CallbackViewHolder implements Bindable {
    @Override
    public void bind(Object data) {
        // Untyped entry point from Bindable; data must be an AttentionPickInfo, or the cast throws
        // ClassCastException.
        bind((AttentionPickInfo) data);
    }

    public static AttentionPickHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_pick, parent, false);
        return new AttentionPickHolder(inflater, view, callback);
    }

    private StaticImageView cover;
    private TextView type;
    private TextView tag;
    private TextView name;
    private TextView num;
    private RecyclerView videos;
    private PickVideoAdapter videoAdapter;

    private AttentionPickHolder(LayoutInflater inflater, View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        cover = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.cover);
        type = (TextView) itemView.findViewById(AppResources6.IdRes2.type);
        tag = (TextView) itemView.findViewById(AppResources6.IdRes2.tag);
        name = (TextView) itemView.findViewById(AppResources6.IdRes2.name);
        num = (TextView) itemView.findViewById(AppResources6.IdRes2.num);
        videos = (RecyclerView) itemView.findViewById(AppResources6.IdRes2.videos);

        // The video strip scrolls sideways, and the nested adapter is given the outer callback's
        // listener, so video taps go to the same listener object as the card.
        videos.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        videoAdapter = new PickVideoAdapter(inflater);
        videoAdapter.setListener(getCallback().listener);
        videos.setAdapter(videoAdapter);

        videos.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull android.support.v7.widget.RecyclerView parent,
                    @NonNull android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last video gets extra right padding, from the biligame_dip_12
                // dimension; every other item keeps the zero offsets set by the default
                // decoration.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.right = videos.getContext().getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_12);
                }
            }
        });
    }

    public void bind(AttentionPickInfo pick) {
        // A null pick returns without touching the views, so a recycled holder keeps whatever it
        // showed before.
        if (pick != null) {
            GameImageLoader.loadImage(pick.cover, cover);
            // Builds the type line from typeName and subTypeName, joined by ListUtils.joinNonBlank
            // with a middle-dot separator.
            type.setText(ListUtils.joinNonBlank(" \u00b7 ", pick.typeName, pick.subTypeName));
            // With no game name the tag becomes INVISIBLE rather than GONE, so the card layout
            // keeps its space.
            if (TextUtils.isEmpty(pick.gameName)) {
                tag.setVisibility(View.INVISIBLE);
            } else {
                tag.setVisibility(View.VISIBLE);
                // A gameBaseId of 49 shows the biligame_fgo_name string in place of gameName.
                if (pick.gameBaseId == 49) {
                    //FGO
                    tag.setText(tag.getContext().getString(AppResources6.StringIds.biligame_fgo_name));
                } else {
                    tag.setText(pick.gameName);
                }
            }
            name.setText(pick.title);
            // A watch count of zero hides the counter but keeps its space; any other value is
            // formatted by GameStatusUtils.formatCommentCount and inserted into the biligame_watch
            // string.
            if (pick.watchCount == 0) {
                num.setVisibility(View.INVISIBLE);
            } else {
                num.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_watch, GameStatusUtils.formatCommentCount(pick.watchCount)));
                num.setVisibility(View.VISIBLE);
            }
            videoAdapter.setItems(pick.videos);
            itemView.setTag(pick);
        }
    }

    private static class PickVideoAdapter extends BaseItemAdapter<BiligameVideo2> {

        private PickVideoAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // Each video cell is built by AttentionGroupHolder.create, with this adapter as its
            // callback.
            return AttentionGroupHolder.create(inflater, parent, this);
        }
    }
}
