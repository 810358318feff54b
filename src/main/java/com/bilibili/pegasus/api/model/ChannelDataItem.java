package com.bilibili.pegasus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A channel's page data, handed to the channel pages as the "channel_data" argument: the channel,
 * its header texts and the tabs (each a page opened from its uri).
 */
@Keep
public class ChannelDataItem implements Parcelable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "title")
    @Nullable
    public String title;
    @JSONField(name = "cover")
    @Nullable
    public String cover;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
    @JSONField(name = "content")
    @Nullable
    public String content;
    @JSONField(name = "subscribe_count")
    public long subscribeCount;
    @JSONField(name = "tab")
    @Nullable
    public List<ChannelTabItem> tabs;

    public ChannelDataItem() {
    }

    /** The page data of a channel from a channel list: its id, name and tabs. */
    public ChannelDataItem(Channel channel) {
        id = channel.id;
        name = channel.name;
        title = channel.name;
        tabs = channel.tabs;
    }

    protected ChannelDataItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        title = in.readString();
        cover = in.readString();
        uri = in.readString();
        content = in.readString();
        subscribeCount = in.readLong();
        tabs = in.createTypedArrayList(ChannelTabItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(uri);
        dest.writeString(content);
        dest.writeLong(subscribeCount);
        dest.writeTypedList(tabs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChannelDataItem> CREATOR = new Creator<ChannelDataItem>() {
        @Override
        public ChannelDataItem createFromParcel(Parcel in) {
            return new ChannelDataItem(in);
        }

        @Override
        public ChannelDataItem[] newArray(int size) {
            return new ChannelDataItem[size];
        }
    };

    /** One tab of a channel's page: its id, title, the page's id among the tabs, and its uri. */
    @Keep
    public static class ChannelTabItem implements Parcelable {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "title")
        @Nullable
        public String name;
        @JSONField(name = "tab_id")
        public String tabId;
        @JSONField(name = "uri")
        public String uri;

        public ChannelTabItem() {
        }

        protected ChannelTabItem(Parcel in) {
            id = in.readLong();
            name = in.readString();
            tabId = in.readString();
            uri = in.readString();
        }

        /** A tab can be shown when it has a title and a page to open. */
        @JSONField(serialize = false)
        public boolean isValid() {
            return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(uri);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(tabId);
            dest.writeString(uri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChannelTabItem> CREATOR = new Creator<ChannelTabItem>() {
            @Override
            public ChannelTabItem createFromParcel(Parcel in) {
                return new ChannelTabItem(in);
            }

            @Override
            public ChannelTabItem[] newArray(int size) {
                return new ChannelTabItem[size];
            }
        };
    }
}
