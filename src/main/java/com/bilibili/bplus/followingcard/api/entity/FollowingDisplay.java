/*
 * Holds the display extras of a feed card, namely topics, emoji, bottom and like data parsed by
 * fastjson, plus a nested origin of the same type for a reposted item. topicCollection merges the
 * card's own topics with the origin's topics once and caches the result. Only topicInfo travels
 * through a Parcel, so the other fields come back null after unparceling.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;

import java.util.ArrayList;

@Keep
public class FollowingDisplay implements Parcelable {

    /**
     * Origin's display data, using the same class so it can nest one level per repost.
     */
    @JSONField(name = "origin")
    @Nullable
    public FollowingDisplay display;


    @Nullable
    @JSONField(name = "topic_info")
    public TopicInfoList topicInfo;


    @Nullable
    @JSONField(name = "emoji_info")
    public EmojiInfo emojiInfo;


    @Nullable
    @JSONField(name = "bottom_info")
    public BottomInfo bottomInfo;


    /**
     * 自己的推荐展示数据加上转发的推荐展示数据集合数据
     */
    @Nullable
    private TopicInfoList topicInfoCollection;

    @Nullable
    @JSONField(name = "like_info")
    public GoodLikeInfo goodLikeInfo;

    /**
     * Builds the merged list on the first call and returns the cached object after that, so later
     * changes to topicInfo or display are not seen. It never returns null, but topicDetails stays
     * null when neither side has details. Own topics keep their order first, and an origin topic
     * is appended only if its id is not among the own ids. For example, own ids [1,2] and origin
     * ids [2,3] give [1,2,3].
     */
    @Nullable
    public TopicInfoList topicCollection() {
        if (topicInfoCollection == null) {
            topicInfoCollection = new TopicInfoList();
            if (topicInfo != null && topicInfo.topicDetails != null) {
                topicInfoCollection.topicDetails = new ArrayList<>(topicInfo.topicDetails);

                if (display != null && display.topicInfo != null && display.topicInfo.topicDetails != null) {
                    // ids holds only the own topics' ids and is not updated while appending, so a
                    // repeated id inside the origin list is appended each time.
                    ArrayList<Long> ids = new ArrayList<>();
                    for (TopicInfo item : topicInfoCollection.topicDetails) {
                        ids.add(item.id);
                    }
                    for (TopicInfo item : display.topicInfo.topicDetails) {
                        if (!ids.contains(item.id)) {
                            topicInfoCollection.topicDetails.add(item);
                        }
                    }
                }
            } else {
                if (display != null && display.topicInfo != null && display.topicInfo.topicDetails != null) {
                    topicInfoCollection.topicDetails = new ArrayList<>(display.topicInfo.topicDetails);
                }
            }
        }
        return topicInfoCollection;
    }

    public FollowingDisplay() {

    }

    /**
     * Reads back only topicInfo, matching what writeToParcel writes.
     */
    protected FollowingDisplay(Parcel in) {
        this.topicInfo = in.readParcelable(TopicInfoList.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.topicInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowingDisplay> CREATOR = new Creator<FollowingDisplay>() {
        @Override
        public FollowingDisplay createFromParcel(Parcel source) {
            return new FollowingDisplay(source);
        }

        @Override
        public FollowingDisplay[] newArray(int size) {
            return new FollowingDisplay[size];
        }
    };

}
