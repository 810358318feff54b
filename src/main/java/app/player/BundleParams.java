/*
 * Static, stateless mappers that turn ad data from Bundles, Dm models, Cards and dynamic-layout
 * view lists into the report, info, danmaku and button beans used by the ad code.
 * toLocalReportBean relies on getLongOrInt so numeric ids stored as either long or int are read
 * alike. It reports JSON parse errors through ErrorLogger2 instead of throwing them.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.basic.LocalReportBean;
import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.dynamiclayout.v1.bean.ActionClickBean;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.FeedExtra;

import java.util.List;

import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;

public class BundleParams {

    // Reads a long, falling back to an int stored under the same key
    public static long getLongOrInt(Bundle bundle, String key) {
        // The -1 start value is returned only if both reads throw. Bundle.getLong gives the
        // sentinel both for a missing key and for an int-typed entry, and either case triggers the
        // int read below.
        long value = -1;
        final long defaultValue = -2147483647L;
        try {
            value = bundle.getLong(key, defaultValue);
        } catch (Exception e) {
        }
        // Examples: an int 5 gives the sentinel, then getInt gives 5. A missing key gives the
        // sentinel, then getInt gives 0. A long stored equal to the sentinel itself is read the
        // same way and becomes 0.
        if (value == defaultValue) {
            try {
                value = bundle.getInt(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Null and "" both come back as "", and any other string is returned unchanged.
     */
    public static String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Copies each getter of the Dm model into the matching field of a new BaseInfoItem, with no
     * checks or defaults; getAdIndex feeds index and getIsButtonShow feeds buttonShow.
     */
    public static BaseInfoItem toBaseInfoItem(@NonNull Dm model) {
        BaseInfoItem item = new BaseInfoItem();
        item.cmMark = model.getCmMark();
        item.isAdLoc = model.getIsAdLoc();
        item.isAd = model.getIsAd();
        item.srcId = model.getSrcId();
        item.requestId = model.getRequestId();
        item.creativeId = model.getCreativeId();
        item.creativeType = model.getCreativeType();
        item.ad_cb = model.getAdCb();
        item.ip = model.getIp();
        item.showUrl = model.getShowUrl();
        item.clickUrl = model.getClickUrl();
        item.serverType = model.getServerType();
        item.resourceId = model.getResourceId();
        item.id = model.getId();
        item.index = model.getAdIndex();
        item.cardIndex = model.getCardIndex();
        item.buttonShow = model.getIsButtonShow();
        item.extra = model.getExtra();
        return item;
    }

    /**
     * Only the cover is derived, from card.getFirstCoverUrl(); every other field copies the Card
     * field of the same meaning one to one.
     */
    public static AdDanmakuBean toDanmakuBean(@NonNull Card card) {
        final AdDanmakuBean bean = new AdDanmakuBean();
        bean.setCardType(card.cardType);
        bean.setCover(card.getFirstCoverUrl());
        bean.setAdTag(card.adTag);
        bean.setDanmuTitle(card.danmuTitle);
        bean.setDesc(card.desc);
        bean.setDanmuBegin(card.danmuBegin);
        bean.setDanmuLife(card.danmuLife);
        bean.setDanmuHeight(card.danmuHeight);
        bean.setDanmuColor(card.danmuColor);
        bean.setDanmuPanelUrl(card.danmuPanelUrl);
        return bean;
    }

    /**
     * Numeric ids go through getLongOrInt, so a missing one becomes 0 and an int-typed one is
     * widened to long. card_index uses getLong directly, so it is 0 when absent or stored as an
     * int. ad_cb and ip default to "", while request_id, show_url, extra and card_type stay null
     * when missing.
     */
    public static LocalReportBean toLocalReportBean(Bundle bundle) {
        final boolean isAdLoc = bundle.getBoolean("is_ad_loc", false);
        final boolean isAd = bundle.getBoolean("is_ad", false);
        final String adCb = bundle.getString("ad_cb", "");
        final long srcId = getLongOrInt(bundle, "src_id");
        final long adIndex = getLongOrInt(bundle, "idx");
        final String ip = bundle.getString("ip", "");
        final long serverType = getLongOrInt(bundle, "server_type");
        final long resourceId = getLongOrInt(bundle, "resource_id");
        final long id = getLongOrInt(bundle, "id");
        final String requestId = bundle.getString("request_id");
        final long creativeId = getLongOrInt(bundle, "creative_id");
        final boolean isButtonShow = bundle.getBoolean("button_show");
        final long cardIndex = bundle.getLong("card_index");
        final String showUrl = bundle.getString("show_url");
        final String extraStr = bundle.getString("extra");
        final String cardType = bundle.getString("card_type");
        FeedExtra feedExtra = null;
        // Parse failures are reported through ErrorLogger2 and leave feedExtra null. The raw extra
        // string is stored in extraInfo either way.
        try {
            feedExtra = JSON.parseObject(extraStr, FeedExtra.class);
        } catch (Exception e) {
            ErrorLogger2.report(e);
        }
        LocalReportBean localReportBean = new LocalReportBean();
        localReportBean.isAdLoc = isAdLoc;
        localReportBean.isAd = isAd;
        localReportBean.adCb = adCb;
        localReportBean.srcId = srcId;
        localReportBean.adIndex = adIndex;
        localReportBean.ip = ip;
        localReportBean.serverType = serverType;
        localReportBean.resourceId = resourceId;
        localReportBean.id = id;
        localReportBean.requestId = requestId;
        localReportBean.creativeId = creativeId;
        localReportBean.isButtonShow = isButtonShow;
        localReportBean.cardIndex = cardIndex;
        localReportBean.showUrl = showUrl;
        localReportBean.extraInfo = extraStr;
        localReportBean.feedExtra = feedExtra;
        localReportBean.cardType = cardType;
        return localReportBean;
    }

    /**
     * Scans the views in order and returns a button for the first DOWNLOAD_TEXT view that has an
     * action with a click. The click supplies the type, uri and report urls, and the view content
     * becomes the button text. A null list, or a list with no such view, returns null, and null
     * entries are skipped.
     */
    public static ButtonBean toButtonBean(List<DynamicViewBean> dynamicViewBeans) {
        if (dynamicViewBeans == null) return null;
        ButtonBean button = new ButtonBean();
        for (DynamicViewBean bean : dynamicViewBeans) {
            if (bean == null) continue;
            if (DynamicViewBean.TYPE.DOWNLOAD_TEXT.equals(bean.getType()) && bean.getAction() != null && bean.getAction().getClick() != null) {
                ActionClickBean click = bean.getAction().getClick();
                int clickType = click.getClickType();
                String clickUrl = click.getUri();
                List<String> clickReportList = click.getReportUrls();
                button.type = clickType;
                button.text = bean.getContent();
                button.jumpUrl = clickUrl;
                button.reportUrls = clickReportList;
                return button;
            }
        }
        return null;
    }
}
