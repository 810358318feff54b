/*
 * Holds one ad config entry parsed by fastjson from the ad response, with its title, icon, tags,
 * cover, URLs, description, button, video and web URL. The half-video pagers read title, icon,
 * desc and button, or weburl through checkWeburl. It is Parcelable so it can travel inside
 * AdIMaxBean's config list, and writeToParcel and the Parcel constructor must handle the same
 * fields in the same order.
 */
package com.bilibili.ad.adview.imax.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ConfigBean implements Parcelable {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "tags")
    public List<IMaxTag> tagList;

    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "jump_url")
    public String jump_url;
    @JSONField(name = "callup_url")
    public String callup_url;
    @JSONField(name = "report_urls")
    public List<String> reportUrls;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "button")
    public ButtonBean button;
    @JSONField(name = "video")
    public VideoBean video;
    @JSONField(name = "report_time")
    public long report_time;
    @JSONField(name = "avid")
    public String avid;

    @JSONField(name = "weburl")
    public String weburl;

    public boolean checkWeburl() {
        // Returns true for any non-empty string, including whitespace-only strings. It returns
        // false for null or "", and HalfVideoWithWebImax then skips loading the page.
        return !TextUtils.isEmpty(weburl);
    }

    public ConfigBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.icon);
        // The tag list is written as a generic list, and each IMaxTag inside goes through its own
        // Parcelable writer.
        dest.writeList(this.tagList);
        dest.writeString(this.cover);
        dest.writeString(this.jump_url);
        dest.writeString(this.callup_url);
        dest.writeStringList(this.reportUrls);
        dest.writeString(this.desc);
        // The button and the video are nested Parcelables, and the constructor restores them with
        // their own class loaders.
        dest.writeParcelable(this.button, flags);
        dest.writeParcelable(this.video, flags);
        dest.writeLong(this.report_time);
        dest.writeString(this.avid);
        dest.writeString(this.weburl);
    }

    protected ConfigBean(Parcel in) {
        this.title = in.readString();
        this.icon = in.readString();
        // A fresh list is created before reading, so tagList is never null after unparcelling,
        // even when none was written.
        this.tagList = new ArrayList<>();
        // IMaxTag's class loader lets readList rebuild the tag objects written by writeList.
        in.readList(this.tagList, IMaxTag.class.getClassLoader());
        this.cover = in.readString();
        this.jump_url = in.readString();
        this.callup_url = in.readString();
        this.reportUrls = in.createStringArrayList();
        this.desc = in.readString();
        this.button = in.readParcelable(ButtonBean.class.getClassLoader());
        this.video = in.readParcelable(VideoBean.class.getClassLoader());
        this.report_time = in.readLong();
        this.avid = in.readString();
        this.weburl = in.readString();
    }

    public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
        @Override
        public ConfigBean createFromParcel(Parcel source) {
            return new ConfigBean(source);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };
}
