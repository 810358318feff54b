package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An ad card's video: a direct url, or the avid/cid/page/from that resolve it, its cover and the
 * position to start at.
 * Parcelled as its JSON.
 */
@Keep
public class VideoBean implements Parcelable {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "avid")
    public long avid;
    @JSONField(name = "cid")
    public long cid;
    @JSONField(name = "page")
    public int page;
    @JSONField(name = "from")
    public String from;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "position")
    public int position;
    /** The video's id in the ad system: the same video in a feed card and its iMax page. */
    @JSONField(name = "bizid")
    public int bizid;
    @JSONField(name = "auto_play")
    public boolean canAutoPlay;
    /** Whether the card's button animates once the video has played btnDycTime, and that time. */
    @JSONField(name = "can_btn_dyc")
    public boolean canBtnDyc;
    @JSONField(name = "btn_dyc_time")
    public int btnDycTime;
    /** The third-party tracking urls of the play's start, 3 s and 5 s. */
    @JSONField(name = "process0_urls")
    public List<String> playStartUrls;
    @JSONField(name = "play_3s_urls")
    public List<String> play3sUrls;
    @JSONField(name = "play_5s_urls")
    public List<String> play5sUrls;

    public String getUrl() {
        return url;
    }

    public long getAvid() {
        return avid;
    }

    public long getCid() {
        return cid;
    }

    public int getPage() {
        return page;
    }

    public String getFrom() {
        return from;
    }

    public String getCover() {
        return cover;
    }

    public int getBizid() {
        return bizid;
    }

    public int getPosition() {
        return position;
    }

    public boolean isCanAutoPlay() {
        return canAutoPlay;
    }

    public boolean isCanBtnDyc() {
        return canBtnDyc;
    }

    public int getBtnDycTime() {
        return btnDycTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), VideoBean.class);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
