package com.bilibili.playset.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import app.player.ExpandableItem;

/**
 * A group of play sets on a space's favourites page (id 1: created, 2: collected, 3: not
 * shown), with its first page of sets; the page loads more into it.
 */
@Keep
public class PlaySetGroup implements ExpandableItem {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "mediaListResponse")
    public PlaySetPageData pageData;
    @JSONField(serialize = false, deserialize = false)
    public int curPage = 1;
    @JSONField(serialize = false, deserialize = false)
    public boolean isLoading;

    public List<PlaySet> getItems() {
        if (pageData == null) {
            pageData = new PlaySetPageData();
        }
        if (pageData.list == null) {
            pageData.list = new ArrayList<>();
        }
        return pageData.list;
    }

    /** Adds a loaded page before the load-more row, which stays last. */
    public void addItems(List<PlaySet> items) {
        List<PlaySet> list = getItems();
        int end = !list.isEmpty() && list.get(list.size() - 1) instanceof PlaySetType ? list.size() - 1 : list.size();
        list.addAll(end, items);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public int getTotalCount() {
        return pageData == null ? 0 : pageData.totalCount;
    }

    public void setTotalCount(int totalCount) {
        getItems();
        pageData.totalCount = totalCount;
    }
}
