/*
 * Holds one full-screen ad response: its template style, show URLs and config list, read from JSON
 * by fastjson and passed between components as a Parcelable. Most AdItem getters forward to an
 * attached BaseInfoItem, and each returns a fixed default when that item is absent. The pagers
 * read the first config through getFirstConfigBean and report button visibility back through
 * setButonShow. Only templateStyle, showUrls and configs are written to a Parcel, so a copy
 * rebuilt from a Parcel has no BaseInfoItem and answers every delegated getter with its default.
 */
package com.bilibili.ad.adview.imax.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.AdDefaults;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

@Keep
public class AdIMaxBean implements Parcelable, AdItem {

    /**
     * This field is excluded from fastjson in both directions and left out of the Parcel, so it
     * has to be attached separately after parsing or unparcelling.
     */
    @JSONField(deserialize = false, serialize = false)
    public BaseInfoItem mBaseInfoItem;

    @JSONField(name = "template_style")
    public long templateStyle;

    @JSONField(name = "show_urls")
    public List<String> showUrls;
    
    @JSONField(name = "config")
    public List<ConfigBean> configs;

    public boolean getUseAdwebV2() {
        // Returns false when either the info item or its extra is missing.
        return mBaseInfoItem != null && mBaseInfoItem.getExtra() != null ? mBaseInfoItem.getExtra().useAdWebV2 : false;
    }

    public void setButonShow(boolean buttonShow) {
        // Does nothing without an info item, so the value given by the caller is lost in that
        // case.
        if (mBaseInfoItem != null)
            mBaseInfoItem.buttonShow = buttonShow;
    }

    public List<WhiteApk> getDownladWhiteList() {
        // Returns null when the info item or its extra is missing. AdWebLayout then receives a
        // null whitelist.
        return mBaseInfoItem != null && mBaseInfoItem.getExtra() != null ? mBaseInfoItem.getExtra().downloadWhitelist : null;
    }

    public List<String> getOpenWhiteList() {
        return mBaseInfoItem != null && mBaseInfoItem.getExtra() != null ? mBaseInfoItem.getExtra().openWhitelist : null;
    }

    public ConfigBean getFirstConfigBean() {
        // Only the first config is ever returned. Returns null for a null or empty list.
        return configs != null && configs.size() > 0 ? configs.get(0) : null;
    }

    //----------Ad interface

    @Override
    public long getCmMark() {
        // The forwarding getters share one pattern for a missing info item: numbers return 0,
        // strings return "", lists return null, and booleans return false.
        return mBaseInfoItem != null ? mBaseInfoItem.getCmMark() : 0;
    }

    @Override
    public boolean getIsAdLoc() {
        return mBaseInfoItem != null ? mBaseInfoItem.getIsAdLoc() : false;
    }

    @Override
    public boolean getIsAd() {
        return mBaseInfoItem != null ? mBaseInfoItem.getIsAd() : false;
    }

    @Override
    public long getSrcId() {
        return mBaseInfoItem != null ? mBaseInfoItem.getSrcId() : 0;
    }

    @Override
    public String getRequestId() {
        return mBaseInfoItem != null ? mBaseInfoItem.getRequestId() : "";
    }

    @Override
    public long getCreativeId() {
        return mBaseInfoItem != null ? mBaseInfoItem.getCreativeId() : 0;
    }

    @Override
    public long getCreativeType() {
        return mBaseInfoItem != null ? mBaseInfoItem.getCreativeType() : 0;
    }

    @Override
    public String getAdCb() {
        return mBaseInfoItem != null ? mBaseInfoItem.getAdCb() : "";
    }

    @Override
    public String getIp() {
        return mBaseInfoItem != null ? mBaseInfoItem.getIp() : "";
    }

    @Override
    public String getShowUrl() {
        return mBaseInfoItem != null ? mBaseInfoItem.getShowUrl() : "";
    }

    @Override
    public String getClickUrl() {
        return mBaseInfoItem != null ? mBaseInfoItem.getClickUrl() : "";
    }

    @Override
    public List<String> getShowUrls() {
        // Forwards to the info item's show URLs, not to this bean's own showUrls field, which is
        // filled from JSON "show_urls".
        return mBaseInfoItem != null ? mBaseInfoItem.getShowUrls() : null;
    }

    @Override
    public List<String> getClickUrls() {
        return mBaseInfoItem != null ? mBaseInfoItem.getClickUrls() : null;
    }

    @Override
    public long getAvId() {
        // Does not read the info item, so this value does not depend on mBaseInfoItem.
        return AdDefaults.getDefaultValue(this);
    }

    @Override
    public long getServerType() {
        // Returns -1 rather than 0 when the info item is missing.
        return mBaseInfoItem != null ? mBaseInfoItem.getServerType() : -1;
    }

    @Override
    public long getResourceId() {
        return mBaseInfoItem != null ? mBaseInfoItem.getResourceId() : 0;
    }

    @Override
    public long getId() {
        return mBaseInfoItem != null ? mBaseInfoItem.getId() : 0;
    }

    @Override
    public long getAdIndex() {
        return mBaseInfoItem != null ? mBaseInfoItem.getAdIndex() : 0;
    }

    @Override
    public long getCardIndex() {
        return mBaseInfoItem != null ? mBaseInfoItem.getCardIndex() : 0;
    }

    @Override
    public String getCardType() {
        // Returns the empty string every time, whatever the info item holds.
        return "";
    }

    @Override
    public boolean getIsButtonShow() {
        // Reads the flag that setButonShow writes, so it reports false until a pager has bound a
        // config with a button.
        return mBaseInfoItem != null ? mBaseInfoItem.buttonShow : false;
    }

    public FeedExtra getExtra() {
        // Returns null when the info item or its extra is missing. Otherwise it returns the extra
        // itself.
        return mBaseInfoItem != null && mBaseInfoItem.getExtra() != null ? mBaseInfoItem.getExtra() : null;
    }

    public AdIMaxBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly.
        dest.writeLong(this.templateStyle);
        dest.writeStringList(this.showUrls);
        dest.writeTypedList(this.configs);
    }

    protected AdIMaxBean(Parcel in) {
        this.templateStyle = in.readLong();
        this.showUrls = in.createStringArrayList();
        // Configs are rebuilt through ConfigBean.CREATOR, which reads each entry in the order
        // ConfigBean.writeToParcel wrote it.
        this.configs = in.createTypedArrayList(ConfigBean.CREATOR);
    }

    public static final Parcelable.Creator<AdIMaxBean> CREATOR = new Parcelable.Creator<AdIMaxBean>() {
        @Override
        public AdIMaxBean createFromParcel(Parcel source) {
            return new AdIMaxBean(source);
        }

        @Override
        public AdIMaxBean[] newArray(int size) {
            return new AdIMaxBean[size];
        }
    };
}
