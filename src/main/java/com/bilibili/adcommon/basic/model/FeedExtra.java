package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;

import app.player.AdData;

import java.util.List;

/**
 * An ad's extra: its card, the landing page choice, share settings and the schemes and apks that
 * a click may open or download, and the risk tip of a special industry's page. Parcelled as its
 * JSON.
 */
@Keep
public class FeedExtra implements Parcelable, AdData {
    @JSONField(name = "use_ad_web_v2")
    public boolean useAdWebV2;
    @JSONField(name = "open_whitelist")
    @Nullable
    public List<String> openWhitelist;
    @JSONField(name = "download_whitelist")
    @Nullable
    public List<WhiteApk> downloadWhitelist;
    @JSONField(name = "show_urls")
    @Nullable
    public List<String> showUrls;
    @JSONField(name = "click_urls")
    @Nullable
    public List<String> clickUrls;
    /** A danmaku ad's tracking urls: its panel list's shows and clicks, its detail's shows, a cart add. */
    @JSONField(name = "danmu_list_show_urls")
    @Nullable
    public List<String> dmListShowUrls;
    @JSONField(name = "danmu_list_click_urls")
    @Nullable
    public List<String> dmListClickUrls;
    @JSONField(name = "danmu_detail_show_urls")
    @Nullable
    public List<String> dmDetailShowUrls;
    @JSONField(name = "danmu_trolley_add_urls")
    @Nullable
    public List<String> dmTrolleyAddUrls;
    @JSONField(name = "enable_share")
    public boolean enableShare;
    @JSONField(name = "share_info")
    @Nullable
    public ShareInfo shareInfo;
    @Nullable
    public Card card;
    /** An ad of an industry whose landing page first shows a risk tip. */
    @JSONField(name = "special_industry")
    public boolean specialIndustry;
    @JSONField(name = "special_industry_tips")
    @Nullable
    public String specialIndustryTips;
    /** Ask before an apk download starts. */
    @JSONField(name = "enable_download_dialog")
    public boolean enableDownloadDialog;
    /** The ad's own layout, a FeedExtraLayout as JSON text. */
    @JSONField(name = "layout")
    @Nullable
    public String mLayout;
    @JSONField(name = "sales_type")
    public long salesType;
    /** How long (ms) an inline ad plays before its play is reported. */
    @JSONField(name = "report_time")
    public long reportTime;
    /** 1: the landing page loads before the ad is tapped. */
    @JSONField(name = "preload_landpage")
    public int preloadLandingPage;

    @Override
    public boolean useAdWebV2() {
        return useAdWebV2;
    }

    @Override
    @Nullable
    public ButtonBean buttonBean() {
        return card == null ? null : card.button;
    }

    @Override
    public String callupUrl() {
        return card == null || card.callUpUrl == null ? "" : card.callUpUrl;
    }

    @Override
    public String jumpUrl() {
        return card == null || card.jumpUrl == null ? "" : card.jumpUrl;
    }

    @Override
    @Nullable
    public List<String> clickUrls() {
        return clickUrls;
    }

    @Override
    @Nullable
    public List<String> openWhitelist() {
        return openWhitelist;
    }

    @Override
    @Nullable
    public List<WhiteApk> downloadWhitelist() {
        return downloadWhitelist;
    }

    @Nullable
    public String getFirstCover() {
        return card == null ? null : card.getFirstCoverUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<FeedExtra> CREATOR = new Creator<FeedExtra>() {
        @Override
        public FeedExtra createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), FeedExtra.class);
        }

        @Override
        public FeedExtra[] newArray(int size) {
            return new FeedExtra[size];
        }
    };
}
