package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bplus.followingcard.api.entity.LiveRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of live rooms inside a card (LiveCircleAdapter): one item a room.
 */
public abstract class CardList extends RecyclerView.Adapter<CardViewHolder> {
    protected Context context;
    protected List<LiveRoom> mediaList = new ArrayList<>();

    public CardList(Context context, List<LiveRoom> rooms) {
        this.context = context;
        if (rooms != null) {
            mediaList.addAll(rooms);
        }
    }

    /**
     * Replaces the rooms; null leaves the list empty.
     */
    @SuppressWarnings("unchecked")
    public void setRooms(List rooms) {
        mediaList.clear();
        if (rooms != null) {
            mediaList.addAll(rooms);
        }
        notifyDataSetChanged();
    }

    public void clearRooms() {
        setRooms(null);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }
}
