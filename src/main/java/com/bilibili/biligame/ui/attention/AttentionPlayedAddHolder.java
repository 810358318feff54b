package com.bilibili.biligame.ui.attention;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;
import app.player.ColumnAdapterCallback;
import app.player.ColumnViewHolder;

/**
 * Static row with nothing to bind; it only inflates the add layout and hands the callback to the
 * base holder.
 */
public class AttentionPlayedAddHolder extends ColumnViewHolder {
    private AttentionPlayedAddHolder(View itemView, ColumnAdapterCallback callback) {
        super(itemView, callback);
    }

    public static AttentionPlayedAddHolder create(LayoutInflater inflater, ViewGroup parent, ColumnAdapterCallback callback) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_played_add, parent, false);
        return new AttentionPlayedAddHolder(view, callback);
    }
}
