package com.bilibili.adcommon.basic.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;

import java.util.List;

/**
 * An ad's extra: its card, the landing page choice, share settings and the schemes and apks that
 * a click may open or download, and the risk tip of a special industry's page.
 */
@Keep
public class FeedExtra {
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
}
