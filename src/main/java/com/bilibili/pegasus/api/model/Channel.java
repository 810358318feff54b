package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A channel as the channel lists give it: its id and name, and the tabs of its page. The square's
 * own tab is the channel of id 0. Two channels are the same channel when their ids are.
 */
@Keep
public class Channel {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "tab")
    @Nullable
    public List<ChannelDataItem.ChannelTabItem> tabs;

    public Channel() {
    }

    public Channel(long id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
