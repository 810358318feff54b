/*
 * Feeds a grouped list made of an optional header for a video group followed by its videos. The
 * fragment assigns topItem directly and calls setItems or appendItems as pages arrive. Each change
 * calls refresh, and onAttachLoadMore then rebuilds the groups. createItemView picks a holder by
 * view type 100 or 101, and bindItem maps the adapter position to a position within its group
 * before binding.
 */
package com.bilibili.biligame.ui.attention;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.player.CallbackViewHolder;
import app.player.GroupedAdapter;
import app.player.ListUtils;

import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.biligame.api.BiligameVideoGroupTop;
import com.bilibili.biligame.widget.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter2 extends LoadMoreAdapter {

    private List<BiligameVideo2> items;
    /**
     * Package-private so the fragment can assign the header and then call refresh; while null, no
     * header group is built.
     */
    BiligameVideoGroupTop topItem;
    private LayoutInflater inflater;

    AttentionAdapter2(LayoutInflater inflater) {
        this.inflater = inflater;
        items = new ArrayList<>();
    }

    void setItems(List<BiligameVideo2> items) {
        if (items != null) {
            this.items.clear();
            // Keeps the caller's list object itself, so later appendItems calls add into that same
            // list.
            this.items = items;
            refresh();
        }
    }

    void appendItems(List<BiligameVideo2> items) {
        if (items != null) {
            this.items.addAll(items);
            ListUtils.removeDuplicates(this.items);
            refresh();
        }
    }

    @Override
    protected void onAttachLoadMore(GroupedAdapter.GroupBuilder builder) {
        if (topItem != null) {
            // With a header and 15 videos this builds a one-row group of type 100, then a 15-row
            // group of type 101; with no videos only the header group exists.
            builder.addGroup(1, 100);
        }
        if (items != null && items.size() > 0) {
            builder.addGroup(items.size(), 101);
        }
    }

    @Override
    public CallbackViewHolder createItemView(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return VideoGroupTopHolder.create(inflater, parent, this);
        }
        if (viewType == 101) {
            return VideoGroupHolder.create(inflater, parent, this);
        }
        return null;
    }

    @Override
    public void bindItem(CallbackViewHolder holder, int position) {
        position = getPositionInGroup(position);
        if (holder instanceof VideoGroupTopHolder) {
            VideoGroupTopHolder VideoGroupTopHolder = (VideoGroupTopHolder) holder;
            VideoGroupTopHolder.bind(topItem);
        } else if (holder instanceof VideoGroupHolder) {
            VideoGroupHolder VideoGroupHolder = (VideoGroupHolder) holder;
            int size = items != null ? items.size() : 0;
            // Positions outside the video list leave the holder unbound.
            if (position >= 0 && position < size) {
                VideoGroupHolder.bind(items.get(position));
            }
        }
    }
}
