package com.bilibili.bangumi.data.common;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

/**
 * The ad fields that a PGC item carries (a season detail's relation, a home page's card): the ad
 * reporters read it as an AdItem. Each kind gives its own id and card type.
 */
@Keep
public abstract class PgcAdItem implements AdItem {
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "src_id")
    public long srcId;
    @JSONField(name = "index")
    public long index;
    @JSONField(name = "request_id")
    public String requestId;
    @JSONField(name = "client_ip")
    public String clientIp;
    @JSONField(name = "server_type")
    public long serverType;
    @JSONField(name = "resource_id")
    public long resourceId;
    @JSONField(name = "card_index")
    public long cardIndex;
    @JSONField(name = "cm_mark")
    public long cmMark;
    @JSONField(name = "creative_id")
    public long creativeId;
    @JSONField(name = "creative_type")
    public long creativeType;
    @JSONField(name = "ad_cb")
    public String adCb;
    @JSONField(name = "show_url")
    public String showUrl;
    @JSONField(name = "click_url")
    public String clickUrl;
    @JSONField(name = "show_urls")
    public List<String> showUrls;
    @JSONField(name = "click_urls")
    public List<String> clickUrls;

    @Override
    public boolean getIsAdLoc() {
        return isAdLoc;
    }

    @Override
    public boolean getIsAd() {
        return isAd;
    }

    @Override
    public String getAdCb() {
        return adCb;
    }

    @Override
    public long getSrcId() {
        return srcId;
    }

    @Override
    public long getAdIndex() {
        return index;
    }

    @Override
    public String getIp() {
        return clientIp;
    }

    @Override
    public long getServerType() {
        return serverType;
    }

    @Override
    public long getResourceId() {
        return resourceId;
    }

    @Override
    public long getAvId() {
        return 0;
    }

    @Override
    public boolean getIsButtonShow() {
        return false;
    }

    @Override
    public long getCardIndex() {
        return cardIndex;
    }

    @Override
    public long getCmMark() {
        return cmMark;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public long getCreativeId() {
        return creativeId;
    }

    @Override
    public long getCreativeType() {
        return creativeType;
    }

    @Override
    public String getShowUrl() {
        return showUrl;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public List<String> getShowUrls() {
        return showUrls;
    }

    @Override
    public List<String> getClickUrls() {
        return clickUrls;
    }
}
