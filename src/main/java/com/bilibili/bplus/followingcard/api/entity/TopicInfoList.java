/*
 * Wraps a nullable list of TopicInfo that fastjson fills from topic_details and that is parceled
 * as a typed list. writeToParcel writes the list with writeTypedList, and the Parcel constructor
 * rebuilds it through TopicInfo.CREATOR. A null list is written as a null marker and comes back as
 * null rather than as an empty list.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;

import java.util.List;

@Keep
public class TopicInfoList implements Parcelable {
    @JSONField(name = "topic_details")
    @Nullable public List<TopicInfo> topicDetails;

    public TopicInfoList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.topicDetails);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected TopicInfoList(Parcel in) {
        topicDetails = in.createTypedArrayList(TopicInfo.CREATOR);
    }

    public static final Creator<TopicInfoList> CREATOR = new Creator<TopicInfoList>() {
        @Override
        public TopicInfoList createFromParcel(Parcel source) {
            return new TopicInfoList(source);
        }

        @Override
        public TopicInfoList[] newArray(int size) {
            return new TopicInfoList[size];
        }
    };
}
