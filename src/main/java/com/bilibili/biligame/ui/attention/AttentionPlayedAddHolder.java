/*
 * Wraps an inflated biligame_item_attention_played_add layout in a view holder with no binding
 * logic; create is the only way to build one, since the constructor is private.
 */
package com.bilibili.biligame.ui.attention;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;

public class AttentionPlayedAddHolder extends CallbackViewHolder {
    private AttentionPlayedAddHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
    }

    public static AttentionPlayedAddHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_played_add, parent, false);
        return new AttentionPlayedAddHolder(view, callback);
    }
}
