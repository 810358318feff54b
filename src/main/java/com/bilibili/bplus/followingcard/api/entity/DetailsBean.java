/*
 * Stores a type code and a raw detail string, and lazily parses that string into a topic label
 * when the type is TYPE_TOPIC_LABEL_BEAN. The parsed object and an error flag are kept out of JSON
 * and out of the Parcel, so only type and detail travel. A copy rebuilt from either source starts
 * unparsed and parses on its first getTopicLabelBean call.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;

@Keep
public class DetailsBean implements Parcelable {

    public static final int TYPE_TOPIC_LABEL_BEAN = 1;

    @JSONField(deserialize = false, serialize = false)
    private boolean isJsonParseError = false;
    @JSONField(deserialize = false, serialize = false)
    private ITopicLabelBean topicLabelBean;

    private int type;
    private String detail;

    public DetailsBean() {

    }

    public ITopicLabelBean getTopicLabelBean() {
        // A cached result or an earlier failure skips parsing, so a failed parse is reported once
        // and later calls return null.
        if (!isJsonParseError && topicLabelBean == null) {
            switch (type) {
                case TYPE_TOPIC_LABEL_BEAN:
                    try {
                        topicLabelBean = JSON.parseObject(detail, TopicLabelBean.class);
                    } catch (Exception e) {
                        isJsonParseError = true;
                        ErrorReporter2.report(e);
                    }
                    break;
                default:
                    // Any other type, such as 0, is flagged as an error, so this call and later
                    // ones return null unless setTopicLabelBean stores a bean.
                    isJsonParseError = true;
                    break;
            }
        }
        return topicLabelBean;
    }

    public void setTopicLabelBean(ITopicLabelBean topicLabelBean) {
        this.topicLabelBean = topicLabelBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.detail);
    }

    protected DetailsBean(android.os.Parcel in) {
        this.type = in.readInt();
        this.detail = in.readString();
    }

    public static final Creator<DetailsBean> CREATOR = new Creator<DetailsBean>() {
        @Override
        public DetailsBean createFromParcel(android.os.Parcel source) {
            return new DetailsBean(source);
        }

        @Override
        public DetailsBean[] newArray(int size) {
            return new DetailsBean[size];
        }
    };
}
