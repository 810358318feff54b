/*
 * Gives the app a static facade that turns ad and content playback events into report calls on a
 * RecordDispatcher, all routed through one lazily built instance. init() creates that instance
 * once and schedules device-info lookups on a background handler. The dispatcher itself is created
 * on the first report that finds it missing or uninitialized, because most public methods go
 * through isReady() first. Expose, strict-show, show-URL and video-event calls pass through
 * in-memory key sets, so a repeated key is reported once per process until clearReportCaches()
 * empties them. Play, close, click-URL and progress calls go straight through, and the URL-list
 * methods fall back to a single default URL when no list is given.
 */
package com.bilibili.adcommon.commercial;

import android.content.Context;
import android.text.TextUtils;

import app.player.AdContext;
import app.player.ExceptionLogger;
import app.player.ChannelUtil;
import app.player.DeviceInfo2;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.PreferenceStore;
import com.bilibili.commons.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdReporter {

    /**
     * Set once by init() under the class lock. Static methods treat a null instance as not ready.
     */
    private static AdReporter instance;

    private final String prefsName = "commercial_info";
    /**
     * Created asynchronously in initSdk, and only when the channel check lets it run, so it can
     * still be null after init(). saveLastLocation and isLocationStale check for that.
     */
    private PreferenceStore prefs;
    /**
     * Built lazily by initRequestManager. verifyRequestManager drops it again when it reports
     * itself uninitialized.
     */
    private RecordDispatcher requestManager;
    private AdContext contextProvider;

    /**
     * Dedup keys filled by shouldReportExpose, shared by reportExpose, reportStrictShow and the
     * reportUrlOnce variants. Nothing removes single entries, so the set grows with each distinct
     * key until clearReportCaches().
     */
    private Set<String> exposeKeys = new HashSet();
    /**
     * Dedup keys filled by shouldReportStrictShow. The show URL itself is passed as the last key
     * part.
     */
    private Set<String> strictKeys = new HashSet();
    /**
     * Dedup keys for reportVideoEvent, filled by shouldReportOnce.
     */
    private Set<String> onceKeys = new HashSet();

    private AdReporter(AdContext context) {
        contextProvider = context;
    }

    /**
     * Synchronizing on the class means concurrent first calls create a single instance. Later
     * calls, even with a different context, are ignored.
     */
    public static void init(AdContext context) {
        synchronized (AdReporter.class) {
            if (instance == null) {
                instance = new AdReporter(context);
                instance.initSdk();
            }
        }
    }

    /**
     * Does nothing when ChannelUtil.isAndroidChannel() returns true, and prefs then stays null.
     * Otherwise it posts to handler type 1, which AdThreads backs with the HandlerThread named
     * thread_ad, so the work runs off the caller's thread.
     */
    private void initSdk() {
        if (!ChannelUtil.isAndroidChannel()) {
            AdThreads.post(1, new Runnable() {
                @Override
                public void run() {
                    // Any exception silently ends the rest of the block. If the PreferenceStore
                    // constructor is what throws, prefs stays null and the location-time helpers
                    // do nothing.
                    try {
                        prefs = new PreferenceStore(contextProvider.getContext(), prefsName);
                        // The return values of these lookups are not kept here.
                        DeviceInfo2.getOperatorType(contextProvider.getContext());
                        DeviceInfo2.getWifiSsid(contextProvider.getContext());
                        DeviceInfo2.getWifiBssid(contextProvider.getContext());

                        DeviceInfo2.getVendor();
                        DeviceInfo2.getOsVersion();
                        DeviceInfo2.getModel();
                        DeviceInfo2.getScreenSize(contextProvider.getContext());
                        DeviceInfo2.getImei(contextProvider.getContext());
                        DeviceInfo2.getAndroidId(contextProvider.getContext());
                        DeviceInfo2.getUserAgent(contextProvider.getContext());
                        DeviceInfo2.getEncodedIesUa();
                        DeviceInfo2.getEncodedSystemUa();
                        DeviceInfo2.getEncodedWebUserAgent(contextProvider.getContext());
                        DeviceInfo2.getMacAddress();
                        DeviceInfo2.getMobiApp();
                        DeviceInfo2.getBuild();
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    /**
     * Creation needs a non-null AdContext that yields a non-null Context. Otherwise requestManager
     * stays null and callers see not-ready.
     */
    private void initRequestManager() {
        if (requestManager == null) {
            synchronized (AdReporter.class) {
                // Re-checked inside the lock, so two threads that both saw null outside build only
                // one dispatcher.
                if (requestManager == null && contextProvider != null
                        && contextProvider.getContext() != null) {
                    requestManager = new RecordDispatcher(contextProvider);
                    requestManager.initReporters();
                }
            }
        }
    }

    /**
     * VERIFIERS
     */
    private static boolean isReady() {
        // The first report after init() is what builds the dispatcher, because this calls
        // verifyRequestManager.
        return instance != null && instance.verifyRequestManager();
    }

    /**
     * Returns true when a dispatcher exists and reports isInitialized(). Otherwise it discards it,
     * tries to build a fresh one, and returns true only if that attempt produced one, without
     * asking isInitialized() again.
     */
    private boolean verifyRequestManager() {
        boolean ready = true;
        if (requestManager == null || !requestManager.isInitialized()) {
            requestManager = null;
            initRequestManager();
            if (requestManager == null) {
                ready = false;
            }
        }
        return ready;
    }

    /**
     * Marks the key as seen in the same step that approves the report, so a caller that then skips
     * sending still loses that key. When not ready it returns false without touching the set.
     */
    private static boolean shouldReportExpose(long srcId, String requestId, long creativeId,
                                              String ip) {
        boolean report = false;
        if (isReady()) {
            String key = buildExposeKey(requestId, creativeId, srcId, ip);
            // A key already seen blocks the report, except for source id 929, which is approved
            // every time and still added to the set.
            if (!instance.exposeKeys.contains(key) || srcId == 929) {
                instance.exposeKeys.add(key);
                report = true;
            }
        }
        return report;
    }

    private static boolean shouldReportStrictShow(long srcId, String requestId, long creativeId,
                                                  String ip) {
        boolean report = false;
        if (isReady()) {
            String key = buildStrictKey(requestId, creativeId, srcId, ip);
            if (!instance.strictKeys.contains(key) || srcId == 929) {
                instance.strictKeys.add(key);
                report = true;
            }
        }
        return report;
    }

    /**
     * Unlike the other two checks this has no source-id exception, so each key passes exactly once
     * until clearReportCaches().
     */
    private static boolean shouldReportOnce(long resourceId, long adId, long adIndex, String type) {
        boolean report = false;
        if (isReady()) {
            String key = buildOnceKey(resourceId, adId, adIndex, type);
            if (!instance.onceKeys.contains(key)) {
                instance.onceKeys.add(key);
                report = true;
            }
        }
        return report;
    }

    private static String buildExposeKey(String requestId, long creativeId, long srcId, String ip) {
        StringBuilder sb = new StringBuilder();
        // Example: requestId "r1", creativeId 5, srcId 7 and ip "expose" give "r1,5,7expose". No
        // comma is placed before the last part.
        sb.append(requestId).append(",").append(creativeId).append(",").append(srcId).append(ip);
        return sb.toString();
    }

    private static String buildStrictKey(String requestId, long creativeId, long srcId, String ip) {
        StringBuilder sb = new StringBuilder();
        // Example: "r1", 5, 7 and "u" give "r1,5,7,u".
        sb.append(requestId)
                .append(",")
                .append(creativeId)
                .append(",").append(srcId)
                .append(",").append(ip);
        return sb.toString();
    }

    private static String buildOnceKey(long resourceId, long adId, long adIndex, String type) {
        StringBuilder sb = new StringBuilder();
        // Example: 3, 10, 2 and "wifi" give "3,10,2wifi".
        sb.append(resourceId).append(",")
                .append(adId).append(",")
                .append(adIndex).append(type);
        return sb.toString();
    }

    /**
     * AD/AD_PLAYER REPORTS INTERFACES
     */
    public static String replaceMacros(String url, AdItem adItem, Motion motion) {
        // A null or empty url comes back as null. A non-empty url is returned untouched when not
        // ready.
        if (StringUtils.isEmpty(url)) {
            url = null;
        } else if (isReady()) {
            if (adItem != null) {
                String requestId = adItem.getRequestId();
                String ip = adItem.getIp();
                if (!StringUtils.isEmpty(requestId)) {
                    // replaceAll reads both the macro and the replacement as regex syntax, so a
                    // '$' or '\' inside requestId or ip is interpreted rather than copied.
                    url = url.replaceAll("__REQUESTID__", requestId);
                }
                if (!StringUtils.isEmpty(ip)) {
                    url = url.replaceAll("__IP__", ip);
                }
            }
            if (motion != null) {
                // Each placeholder is replaced by String.valueOf of the matching Motion field.
                url = url.replaceAll("__WIDTH__", String.valueOf(motion.__width__))
                        .replaceAll("__HEIGHT__", String.valueOf(motion.__height__))
                        .replaceAll("__DOWN_X__", String.valueOf(motion.__downx__))
                        .replaceAll("__DOWN_Y__", String.valueOf(motion.__downy__))
                        .replaceAll("__UP_X__", String.valueOf(motion.__upx__))
                        .replaceAll("__UP_Y__", String.valueOf(motion.__upy__));
            }
            // Applied after the request, IP and motion placeholders above.
            url = MmaReporter.UrlMacros.replaceMacros(url);
        }
        return url;
    }

    /**
     * Requires an ad location and a key not yet in exposeKeys. The last key part is the literal
     * "expose" rather than the item's IP, so the key depends only on request id, creative id and
     * source id.
     */
    public static void reportExpose(AdItem adItem) {
        if (adItem != null && adItem.getIsAdLoc() && shouldReportExpose(adItem.getSrcId(),
                adItem.getRequestId(),
                adItem.getCreativeId(), "expose") && isReady()) {
            instance.requestManager.reportShow(adItem.getIsAd(), adItem.getAdCb(), adItem.getSrcId(),
                    adItem.getAdIndex(),
                    adItem.getIp(), adItem.getServerType(), adItem.getResourceId(), adItem.getId(),
                    adItem.getIsButtonShow(), adItem.getCardIndex(), adItem.getCardType(),
                    adItem.getAvId());
        }
    }

    /**
     * Uses shouldReportExpose with the literal "strict_show" as last key part. Its keys therefore
     * share exposeKeys with reportExpose but differ from reportExpose's keys for the same item, so
     * each fires once.
     */
    public static void reportStrictShow(AdItem adItem) {
        if (adItem != null && adItem.getIsAdLoc() && shouldReportExpose(adItem.getSrcId(),
                adItem.getRequestId(), adItem.getCreativeId(), "strict_show") && isReady()) {
            instance.requestManager.reportStrictShow(adItem.getIsAd(), adItem.getAdCb(),
                    adItem.getSrcId(), adItem.getAdIndex(), adItem.getIp(), adItem.getServerType(),
                    adItem.getResourceId(), adItem.getId(), adItem.getIsButtonShow(),
                    adItem.getCardIndex(), adItem.getCardType(),
                    adItem.getAvId());
        }
    }

    /**
     * Not deduplicated: each call is forwarded to the dispatcher's reportClick.
     */
    public static void reportPlay(AdItem adItem) {
        if (adItem != null && adItem.getIsAdLoc() && isReady()) {
            instance.requestManager.reportClick(adItem.getIsAd(), adItem.getAdCb(),
                    adItem.getSrcId(), adItem.getAdIndex(), adItem.getIp(), adItem.getServerType(),
                    adItem.getResourceId(), adItem.getId(), adItem.getIsButtonShow(),
                    adItem.getCardIndex(), adItem.getCardType(), adItem.getAvId());
        }
    }


    /**
     * Not deduplicated: forwarded to the dispatcher's reportClose with show_duration appended.
     */
    public static void reportExposeWithDuration(AdItem adItem, long show_duration) {
        if (adItem != null && adItem.getIsAdLoc() && isReady()) {
            instance.requestManager.reportClose(adItem.getIsAd(), adItem.getAdCb(),
                    adItem.getSrcId(), adItem.getAdIndex(), adItem.getIp(), adItem.getServerType(),
                    adItem.getResourceId(), adItem.getId(), adItem.getIsButtonShow(),
                    adItem.getCardIndex(), adItem.getCardType(), adItem.getAvId(), show_duration);
        }
    }

    /**
     * Each non-empty URL is sent with source id 0 and an empty ip and request id. isReady() is
     * checked per URL, so the first call can build the dispatcher partway through the loop.
     */
    public static void reportUrls(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    if (isReady()) {
                        instance.requestManager.reportMma(url, 0L, "", "");
                    }
                }
            }
        }
    }

    /**
     * A null showUrls list falls back to the single showUrl, but an empty list sends nothing. Each
     * URL is deduped through strictKeys with the URL as last key part, so the same URL for the
     * same request, creative and source is sent once, unless the source id is 929.
     */
    public static void reportShowUrls(AdItem adItem) {
        if (adItem != null) {
            if (adItem.getShowUrls() == null) {
                if (adItem.getIsAdLoc()) {
                    if (!TextUtils.isEmpty(adItem.getShowUrl()) && shouldReportStrictShow(
                            adItem.getSrcId(), adItem.getRequestId(), adItem.getCreativeId(),
                            adItem.getShowUrl()) && isReady()) {
                        instance.requestManager.reportMma(adItem.getShowUrl(), adItem.getSrcId(),
                                adItem.getIp(), adItem.getRequestId());
                    }
                }
            } else {
                if (adItem.getShowUrls().size() > 0) {
                    for (String showUrl : adItem.getShowUrls()) {
                        if (adItem.getIsAdLoc()) {
                            if (!TextUtils.isEmpty(showUrl) && shouldReportStrictShow(
                                    adItem.getSrcId(), adItem.getRequestId(),
                                    adItem.getCreativeId(), showUrl) && isReady()) {
                                instance.requestManager.reportMma(showUrl, adItem.getSrcId(),
                                        adItem.getIp(), adItem.getRequestId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A parse exception is logged and treated as no list, so reportShowUrlList falls back to
     * showUrl.
     */
    public static void reportShowUrlsFromExtra(final boolean adLoc, final String showUrl,
                                               final long srcId, final String ip,
                                               final String requestId, final long creativeId,
                                               String extra) {
        AdExtra adExtra = null;
        try {
            adExtra = JSON.parseObject(extra, AdExtra.class);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        reportShowUrlList(adLoc, showUrl, srcId, ip, requestId, creativeId,
                adExtra == null ? null : adExtra.showUrls);
    }

    /**
     * Same rules as reportShowUrls for a plain list: a null list means the default URL, an empty
     * list sends nothing, and each URL is deduped through strictKeys.
     */
    public static void reportShowUrlList(final boolean adLoc, final String defaultShowUrl,
                                         final long srcId, final String ip, final String requestId,
                                         final long creativeId, final List<String> showUrls) {
        if (showUrls == null) {
            if (adLoc) {
                if (!TextUtils.isEmpty(defaultShowUrl) && shouldReportStrictShow(srcId, requestId,
                        creativeId, defaultShowUrl) && isReady()) {
                    instance.requestManager.reportMma(defaultShowUrl, srcId, ip, requestId);
                }
            }
        } else {
            if (showUrls.size() > 0) {
                for (String showUrl : showUrls) {
                    if (adLoc) {
                        if (!TextUtils.isEmpty(showUrl) && shouldReportStrictShow(srcId, requestId,
                                creativeId, showUrl) && isReady()) {
                            instance.requestManager.reportMma(showUrl, srcId, ip, requestId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Click URLs are not deduplicated. A null or empty clickUrls list falls back to clickUrl. List
     * entries skip the empty-string check that the fallback gets, and every call carries the same
     * Motion.
     */
    public static void reportClickUrls(AdItem adItem, Motion motion) {
        if (adItem != null) {
            if (adItem.getClickUrls() == null || adItem.getClickUrls().size() == 0) {
                if (adItem.getIsAdLoc() && isReady()) {
                    if (!TextUtils.isEmpty(adItem.getClickUrl())) {
                        instance.requestManager.reportMmaMotion(adItem.getClickUrl(),
                                adItem.getSrcId(), adItem.getIp(), adItem.getRequestId(), motion);
                    }
                }
            } else {
                if (adItem.getIsAdLoc() && isReady()) {
                    if (adItem.getClickUrls().size() > 0) {
                        for (String clickUrl : adItem.getClickUrls()) {
                            instance.requestManager.reportMmaMotion(clickUrl, adItem.getSrcId(),
                                    adItem.getIp(), adItem.getRequestId(), motion);
                        }
                    }
                }
            }
        }
    }

    /**
     * A parse exception is logged and leaves the list null, so reportClickUrlList uses clickUrl.
     */
    public static void reportClickUrlsFromExtra(final boolean adLoc, final String clickUrl,
                                                final long srcId, final String ip,
                                                final String requestId, String extra,
                                                final Motion motion) {
        AdExtra adExtra = null;
        try {
            adExtra = JSON.parseObject(extra, AdExtra.class);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        reportClickUrlList(adLoc, clickUrl, srcId, ip, requestId,
                adExtra == null ? null : adExtra.clickUrls, motion);
    }

    /**
     * A null or empty list uses defaultClickUrl when it is non-empty. Otherwise every list entry
     * is sent as is, with no dedup.
     */
    public static void reportClickUrlList(final boolean adLoc, final String defaultClickUrl,
                                          final long srcId, final String ip,
                                          final String requestId,
                                          final List<String> clickUrls,
                                          final Motion motion) {
        if (clickUrls == null || clickUrls.size() == 0) {
            if (adLoc && isReady()) {
                if (!TextUtils.isEmpty(defaultClickUrl)) {
                    instance.requestManager.reportMmaMotion(defaultClickUrl, srcId, ip, requestId,
                            motion);
                }
            }
        } else {
            if (adLoc && isReady()) {
                if (clickUrls.size() > 0) {
                    for (String clickUrl : clickUrls) {
                        instance.requestManager.reportMmaMotion(clickUrl, srcId, ip, requestId,
                                motion);
                    }
                }
            }
        }
    }

    /**
     * Only cardType 0 is reported, and only once per key built from cardIndex, avId, duration and
     * networkType. networkType is used only in that key and is not sent. eventType is not part of
     * the key, so a second event type with the same values is dropped.
     */
    public static void reportVideoEvent(boolean reportDisabled, boolean adLoc, String adCb,
                                        long resourceId, long avId, String eventType, long cardType,
                                        long cardIndex, long duration, String networkType) {
        if (!reportDisabled) {
            if (cardType == 0L) {
                // shouldReportOnce already checks readiness, so the isReady() below runs only
                // after the key has been recorded.
                if (shouldReportOnce(cardIndex, avId, duration, networkType)) {
                    if (isReady()) {
                        instance.requestManager.reportContentShow(adLoc, adCb, resourceId, avId,
                                eventType, cardType, cardIndex, duration);
                    }
                }
            }
        }
    }

    /**
     * Same cardType 0 filter as reportVideoEvent but with no dedup. Forwarded to
     * reportContentClick.
     */
    public static void reportVideoEventNoKey(boolean reportDisabled, boolean adLoc, String adCb,
                                             long resourceId, long avId, String eventType,
                                             long cardType, long cardIndex, long duration) {
        if (!reportDisabled) {
            if (cardType == 0L) {
                if (isReady()) {
                    instance.requestManager.reportContentClick(adLoc, adCb, resourceId, avId,
                            eventType, cardType, cardIndex, duration);
                }
            }
        }
    }

    /**
     * Same cardType 0 filter with no dedup. Forwarded to reportContentClose.
     */
    public static void reportVideoEnd(boolean reportDisabled, boolean adLoc, String adCb,
                                      long resourceId, long avId, String eventType, long cardType,
                                      long cardIndex, long duration) {
        if (!reportDisabled) {
            if (cardType == 0L) {
                if (isReady()) {
                    instance.requestManager.reportContentClose(adLoc, adCb, resourceId, avId,
                            eventType, cardType, cardIndex, duration);
                }
            }
        }
    }

    /**
     * Passes a null AdBundle. Readiness and ad location are checked again inside
     * reportUrlWithExtras.
     */
    public static void reportUrl(String url, AdItem adItem) {
        if (adItem != null && adItem.getIsAdLoc() && isReady()) {
            reportUrlWithExtras(url, adItem, (AdBundle) null);
        }
    }

    /**
     * Not deduplicated. The bundle may be null and is passed through unchanged; the item's avId is
     * not part of this call.
     */
    public static void reportUrlWithExtras(String url, AdItem adItem, AdBundle bundle) {
        if (adItem != null && adItem.getIsAdLoc() && isReady()) {
            instance.requestManager.reportEvent(url, adItem.getIsAd(), adItem.getAdCb(),
                    adItem.getSrcId(), adItem.getAdIndex(), adItem.getIp(), adItem.getServerType(),
                    adItem.getResourceId(),
                    adItem.getId(),
                    adItem.getIsButtonShow(), adItem.getCardIndex(), adItem.getCardType(), bundle);
        }
    }

    /**
     * Deduplicated through exposeKeys with the url as last key part, so a given url fires once per
     * request, creative and source id until the caches are cleared (source id 929 excepted).
     */
    public static void reportUrlOnce(String url, AdItem adItem) {
        if (adItem != null && adItem.getIsAdLoc() && isReady()) {
            if (shouldReportExpose(adItem.getSrcId(),
                    adItem.getRequestId(),
                    adItem.getCreativeId(), url)) {
                reportUrlWithExtras(url, adItem, (AdBundle) null);
            }
        }
    }

    /**
     * Same once-per-key rule as reportUrlOnce, with the caller's bundle passed through.
     */
    public static void reportUrlOnceWithExtras(String url, AdItem adItem, AdBundle bundle) {
        if (adItem != null && adItem.getIsAdLoc() && isReady()) {
            if (shouldReportExpose(adItem.getSrcId(),
                    adItem.getRequestId(),
                    adItem.getCreativeId(), url)) {
                reportUrlWithExtras(url, adItem, bundle);
            }
        }
    }

    /**
     * Stores the current wall-clock time in ms under last_location. Does nothing when not ready or
     * when prefs was never created.
     */
    public static void saveLastLocation() {
        if (isReady() && instance.prefs != null) {
            instance.prefs.putLong("last_location", System.currentTimeMillis());
        }
    }

    public static boolean isLocationStale() {
        if (!isReady()) {
            return false;
        }
        if (instance.prefs == null) {
            return false;
        }
        long lastLocationTime = instance.prefs.getLong("last_location", 0L);
        // 900000 ms is 15 minutes. Example: a value saved at t and checked at t plus 16 minutes
        // gives 960000 > 900000, so it is stale. With nothing saved, the default 0 makes any
        // current time stale.
        if (System.currentTimeMillis() - lastLocationTime > 900000L) {
            return true;
        }
        return false;
    }

    /**
     * Clears only when ready, which may first build the dispatcher. Afterwards every key can
     * report again.
     */
    public static void clearReportCaches() {
        if (isReady()) {
            instance.exposeKeys.clear();
            instance.strictKeys.clear();
            instance.onceKeys.clear();
        }
    }

    /**
     * Returns the dispatcher's context, or null when not ready.
     */
    public static Context getContext() {
        Context context = null;
        if (isReady()) {
            context = instance.requestManager.getContext();
        }
        return context;
    }

    public static void flushReports() {
        if (isReady()) {
            instance.requestManager.scheduleReports();
        }
    }

    /**
     * Not deduplicated. Forwards the progress value with the item's fields to reportSkip; card
     * type and avId are not passed.
     */
    public static void reportProgress(float progress, AdItem adItem) {
        if (adItem != null && adItem.getIsAdLoc()) {
            if (isReady()) {
                instance.requestManager.reportSkip(progress, adItem.getIsAd(), adItem.getAdCb(),
                        adItem.getSrcId(), adItem.getAdIndex(), adItem.getIp(),
                        adItem.getServerType(),
                        adItem.getResourceId(), adItem.getId(), adItem.getIsButtonShow(),
                        adItem.getCardIndex());
            }
        }
    }
}
