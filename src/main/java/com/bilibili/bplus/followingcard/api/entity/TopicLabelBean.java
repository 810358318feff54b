/*
 * Carries one topic label bound from the JSON keys topic_name, topic_link and is_show, and can be
 * written to and rebuilt from an Android Parcel. The getters replace a missing name or link with
 * an empty string. isShow() turns the raw show state into a yes or no answer.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;

import org.jetbrains.annotations.NotNull;

@Keep
public class TopicLabelBean implements ITopicLabelBean {
    @JSONField(name = "topic_name")
    private String topicName;
    @JSONField(name = "topic_link")
    private String topicLink;
    @JSONField(name = "is_show")
    private int showState;

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicLink(String topicLink) {
        this.topicLink = topicLink;
    }

    /**
     * Returns the stored code unchanged, whereas isShow() reduces it to a boolean.
     */
    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    @NotNull
    @Override
    public String getTopicName() {
        // A null name, whether from absent JSON or a null setter argument, comes back as "", so
        // this getter never returns null.
        return topicName != null ? topicName : "";
    }

    @NotNull
    @Override
    public String getTopicLink() {
        return topicLink != null ? topicLink : "";
    }

    @Override
    public boolean isShow() {
        // Only the exact value 1 means shown, so 0, 2 or -1 all give false.
        return showState == 1;
    }

    public TopicLabelBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out in the order name, link, state, and the Parcel constructor must read
        // them back in that same order.
        dest.writeString(this.topicName);
        dest.writeString(this.topicLink);
        dest.writeInt(this.showState);
    }

    protected TopicLabelBean(Parcel in) {
        this.topicName = in.readString();
        this.topicLink = in.readString();
        this.showState = in.readInt();
    }

    public static final Parcelable.Creator<TopicLabelBean> CREATOR = new Parcelable.Creator<TopicLabelBean>() {
        @Override
        public TopicLabelBean createFromParcel(Parcel source) {
            return new TopicLabelBean(source);
        }

        @Override
        public TopicLabelBean[] newArray(int size) {
            return new TopicLabelBean[size];
        }
    };
}
