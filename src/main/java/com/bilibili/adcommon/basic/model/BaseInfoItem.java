package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

/**
 * The common fields of an ad as the server sends them, with its extra. Parcelled as its JSON.
 */
@Keep
public class BaseInfoItem implements AdItem, Parcelable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "index")
    public long index;
    @JSONField(name = "cm_mark")
    public long cmMark;
    @JSONField(name = "request_id")
    public String requestId;
    @JSONField(name = "resource_id")
    public long resourceId;
    @JSONField(name = "source_id")
    public long srcId;
    @JSONField(name = "creative_id")
    public long creativeId;
    @JSONField(name = "creative_type")
    public long creativeType;
    @JSONField(name = "server_type")
    public long serverType;
    @JSONField(name = "card_index")
    public long cardIndex;
    @JSONField(name = "client_ip")
    public String ip;
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "ad_cb")
    public String ad_cb;
    @JSONField(name = "show_url")
    public String showUrl;
    @JSONField(name = "click_url")
    public String clickUrl;
    @JSONField(name = "extra")
    public FeedExtra extra;
    @JSONField(deserialize = false, serialize = false)
    public boolean buttonShow;

    public BaseInfoItem() {
    }

    public FeedExtra getExtra() {
        return extra;
    }

    @Override public boolean getIsAdLoc() {
        return isAdLoc;
    }

    @Override public boolean getIsAd() {
        return isAd;
    }

    @Override public String getAdCb() {
        return ad_cb;
    }

    @Override public long getSrcId() {
        return srcId;
    }

    @Override public long getAdIndex() {
        return index;
    }

    @Override public String getIp() {
        return ip;
    }

    @Override public long getServerType() {
        return serverType;
    }

    @Override public long getResourceId() {
        return resourceId;
    }

    @Override public long getAvId() {
        return 0;
    }

    @Override public long getId() {
        return id;
    }

    @Override public boolean getIsButtonShow() {
        return buttonShow;
    }

    @Override public long getCardIndex() {
        return cardIndex;
    }

    @Override public String getCardType() {
        return "";
    }

    @Override public long getCmMark() {
        return cmMark;
    }

    @Override public String getRequestId() {
        return requestId;
    }

    @Override public long getCreativeId() {
        return creativeId;
    }

    @Override public long getCreativeType() {
        return creativeType;
    }

    @Override public String getShowUrl() {
        return showUrl;
    }

    @Override public String getClickUrl() {
        return clickUrl;
    }

    @Override public List<String> getShowUrls() {
        return extra != null ? extra.showUrls : null;
    }

    @Override public List<String> getClickUrls() {
        return extra != null ? extra.clickUrls : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
        dest.writeInt(buttonShow ? 1 : 0);
    }

    public static final Creator<BaseInfoItem> CREATOR = new Creator<BaseInfoItem>() {
        @Override
        public BaseInfoItem createFromParcel(Parcel source) {
            BaseInfoItem item = JSON.parseObject(source.readString(), BaseInfoItem.class);
            item.buttonShow = source.readInt() == 1;
            return item;
        }

        @Override
        public BaseInfoItem[] newArray(int size) {
            return new BaseInfoItem[size];
        }
    };
}
