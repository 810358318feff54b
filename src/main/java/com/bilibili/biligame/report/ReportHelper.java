/*
 * Collects page-view, click, exposure and performance data in one process-wide reporter and sends
 * each kind to InfoEyesManager under its own event id. Navigation calls fill the current and
 * source page fields from ReportPageConfig.pageInfos, and the report methods read those fields, so
 * the page must be switched before it is reported. Exposures wait in exposureMap until
 * flushExposures sends them together and records their keys to stop repeats. Timings opened by
 * beginPerformance are closed by endPerformance, which hands them to reportPerformance.
 */
package com.bilibili.biligame.report;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import android.support.v4.util.SimpleArrayMap;
import app.player.ListUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.infoeyes.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

public class ReportHelper implements Parcelable,Cloneable {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * setInstance and clearInstance overwrite it.
     */
    private static volatile ReportHelper instance;

    public static ReportHelper getInstance(Context context) {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance; only the first caller's context is ever used.
        if (instance == null) {
            synchronized (ReportHelper.class) {
                if(instance == null)
                    instance = new ReportHelper(context);
            }
        }
        return instance;
    }

    /**
     * 日志相关参数
     */
    private String eventId;         /* 接口ID */
    private String resolution;      /* 设备物理分辨率 */
    private String currentPageKey = "";/* 当前页面编码 */
    private String previousPageKey = "";
    private String fromPageKey = "";/* 来源页面编码 */
    private String appId;
    private String appDomain = "app.example(native)"; /* 域名 */
    private String url = "";            /* 页面链接*/
    private String mid = "";           /* 当前页面编码*/
    private String actionType = "1"; /* 行为类型 */
    private String fromUrl = "";    /* 来源页面url*/
    private String fromMid = "";    /* 来源页面业务id*/
    private String sessionId;       /* session ID */
    /**
     * Milliseconds spent on the page or session; the stop callbacks compute it as now minus
     * startTime.
     */
    private long duration = 0L;        /* 页面停留时长 */
    private String extra = "";        /* 扩展字段*/
    private String sdkVersion;             /* sdk版本 */
    private String sourceType = "native";      /* 源类型 h5 native*/
    private String gaData;
    private String pageCode;
    private String fromPage = "";
    private String module = "";
    private String lastModule;
    private String value;
    private String sourceFrom = "";  /* 来源渠道 */
    /**
     * Pending exposure rows of 17 slots each, keyed by page + pageType + title in addExposure or
     * by array position in addExposures; flushExposures empties it.
     */
    private SimpleArrayMap<String, String[]> exposureMap;
    /**
     * Keys already flushed; addExposure skips them until clearExposedPrefix removes them.
     */
    private List<String> exposedKeys;

    /**
     * 页面性能计时数据
     */
    private HashMap<String, HashMap<String, Long>> performanceMap;

    /**
     * Wall-clock start of the current page or session timing, reset by every start and stop
     * callback.
     */
    private long startTime;
    /**
     * Becomes true on the first setDuration and nothing here sets it back; while false, setModule
     * saves the outgoing module and buildExtraJson may use it.
     */
    private boolean durationSet;
    /**
     * Reused by every buildExtraJson call, so keys stored in it earlier remain in later output.
     */
    private JSONObject extraJson;

    private ReportHelper(Context context) {
        ReportPageConfig.initPageInfos();
        performanceMap = new HashMap<>();
        exposureMap = new SimpleArrayMap<>();
        exposedKeys = new ArrayList<>();
        extraJson = new JSONObject();

        // With a null context, resolution, sessionId and sdkVersion stay null and are passed on
        // that way in every report.
        if (context != null) {
            if (TextUtils.isEmpty(resolution)) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Example: a 1080 by 1920 pixel display gives "1080X1920".
                resolution = String.format("%dX%d", width, height);
            }

            if (TextUtils.isEmpty(sessionId)) {
                sessionId = UUID.randomUUID().toString();
            }

            if (TextUtils.isEmpty(sdkVersion)) {
                sdkVersion = "1.5.0.0";
            }

        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. sourceFrom, lastModule,
     * durationSet, bGameFrom, exposureMap, exposedKeys and extraJson are not carried, so they keep
     * their initial values: "" for sourceFrom, false or null for the rest.
     */
    protected ReportHelper(Parcel in) {
        eventId = in.readString();
        resolution = in.readString();
        currentPageKey = in.readString();
        previousPageKey = in.readString();
        fromPageKey = in.readString();
        appId = in.readString();
        appDomain = in.readString();
        url = in.readString();
        mid = in.readString();
        actionType = in.readString();
        fromUrl = in.readString();
        fromMid = in.readString();
        sessionId = in.readString();
        duration = in.readLong();
        extra = in.readString();
        sdkVersion = in.readString();
        sourceType = in.readString();
        startTime = in.readLong();
        gaData = in.readString();
        pageCode = in.readString();
        fromPage = in.readString();
        module = in.readString();
        value = in.readString();
        performanceMap = (HashMap<String, HashMap<String, Long>>) in.readSerializable();
    }

    /**
     * 切换页面
     *
     * @param key
     */
    private ReportHelper switchPage(String key) {
        // Ignores an empty key or the page that is already current; a key with no PageInfo still
        // becomes current but leaves mid, url and pageCode from the previous page.
        if (TextUtils.isEmpty(key))
            return this;
        if (TextUtils.equals(currentPageKey, key))
            return this;
        currentPageKey = key;
        if (ReportPageConfig.pageInfos == null || ReportPageConfig.pageInfos.get(key) == null)
            return this;
        PageInfo pageInfo = ReportPageConfig.pageInfos.get(key);
        mid = pageInfo.getVersion();
        url = pageInfo.buildUrl();
        pageCode = pageInfo.getPageName();
        // Hands the module chosen on the previous page to this page's PageInfo, where
        // buildExtraJson later takes getExtra as from_model, then clears module for the new page.
        pageInfo.setExtra(module);
        module = "";
        return this;
    }

    private ReportHelper loadFromPage() {
        // Takes fromPageKey, left by onPageStop or setFromPageKey, as the source page unless it is
        // empty or equals the current page; it has to run after switchPage so that comparison sees
        // the new page.
        if (TextUtils.isEmpty(fromPageKey))
            return this;
        if (TextUtils.equals(currentPageKey, fromPageKey))
            return this;
        previousPageKey = fromPageKey;
        if (ReportPageConfig.pageInfos == null || ReportPageConfig.pageInfos.get(previousPageKey) == null)
            return this;
        PageInfo pageInfo = ReportPageConfig.pageInfos.get(previousPageKey);
        fromMid = pageInfo.getVersion();
        fromUrl = pageInfo.buildUrl();
        fromPage = pageInfo.getPageName();
        return this;
    }

    public ReportHelper setAppId(String appId) {
        if (appId != null)
            this.appId = appId;
        return this;
    }

    public ReportHelper setAppDomain(String appDomain) {
        if (appDomain != null)
            this.appDomain = appDomain;
        return this;
    }

    public ReportHelper setActionType(String actionType) {
        if (actionType != null)
            this.actionType = actionType;
        return this;
    }

    /**
     * Also sets durationSet, which changes how setModule and buildExtraJson treat modules; a null
     * Long throws NullPointerException when unboxed.
     */
    public ReportHelper setDuration(Long duration) {
        this.duration = duration;
        durationSet = true;
        return this;
    }


    /**
     * Replaces extra with the params' JSON string; a null params leaves extra unchanged.
     */
    public ReportHelper setExtraSource(@NonNull ReportParams params) {
        if (params != null) {
            extra = params.toJsonString();
        }
        return this;
    }

    public ReportHelper setExtra(String extra) {
        if (extra != null)
            this.extra = extra;
        return this;
    }

    public ReportHelper setIndexExtra(int index,int subIndex) {
        // Example: index 3 with subIndex 0 gives {"index":3}, while subIndex 2 adds "subIndex":2.
        // The result stays in extra until reportClick clears it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("index",index);
        if(subIndex != 0){
            jsonObject.put("subIndex",subIndex);
        }
        extra = JSON.toJSONString(jsonObject);
        BLog.d("ReportHelper","clickReport: extra " + extra);
        return this;
    }


    public ReportHelper setSourceFrom(String sourceFrom) {
        // Null becomes "" so source_from in buildExtraJson is never null.
        this.sourceFrom = sourceFrom == null ? "" : sourceFrom;
        return this;
    }

    public ReportHelper setSourceType(String sourceType) {
        if (sourceType != null)
            this.sourceType = sourceType;
        return this;
    }

    public ReportHelper setPageCode(String pageCode) {
        if (pageCode != null)
            this.pageCode = pageCode;
        return this;
    }

    public ReportHelper setFromPage(String fromPage) {
        if (fromPage != null)
            this.fromPage = fromPage;
        return this;
    }

    public ReportHelper setUrl(String url) {
        if (url != null)
            this.url = url;
        return this;
    }

    public ReportHelper setMid(String mid) {
        if (mid != null)
            this.mid = mid;
        return this;
    }

    public ReportHelper setFromUrl(String fromUrl) {
        if (fromUrl != null)
            this.fromUrl = fromUrl;
        return this;
    }

    public ReportHelper setFromMid(String fromMid) {
        if (fromMid != null)
            this.fromMid = fromMid;
        return this;
    }

    public ReportHelper setGaData(String gaData) {
        if (gaData != null)
            this.gaData = gaData;
        return this;
    }

    public ReportHelper setModule(String module) {
        if (module != null) {
            // While no duration has been set, the outgoing module is kept in lastModule, which
            // buildExtraJson falls back on when the current page has no PageInfo.
            if (!durationSet) {
                lastModule = this.module;
            }
            this.module = module;
        }
        return this;
    }

    private String bGameFrom;
    public ReportHelper setBGameFrom(String json) {
        // The raw JSON is kept only if at least one key holds a non-empty string; for {"a":""} or
        // an empty object the earlier value stays. Once set, bGameFrom replaces buildExtraJson in
        // views, clicks and addExposures rows, and nothing here clears it.
        if (json != null) {
            final JSONObject jsonObject = JSONObject.parseObject(json);
            if (jsonObject == null)
                return this;
            final Iterator<String> iterator = jsonObject.keySet().iterator();
            while (iterator.hasNext()) {
                if(!TextUtils.isEmpty(jsonObject.getString(iterator.next()))) {
                    bGameFrom = json;
                    break;
                }
            }
        }
        return this;
    }

    public ReportHelper setValue(String value) {
        if (value != null)
            this.value = value;
        return this;
    }

    public ReportHelper setPage(String pageKey, String[] params, boolean updateParams) {
        // With updateParams true, only the query params of pageKey's PageInfo change and no page
        // switch happens; an unknown key does nothing.
        if (updateParams) {
            if (ReportPageConfig.pageInfos == null || ReportPageConfig.pageInfos.get(pageKey) == null)
                return this;
            PageInfo pageInfo = ReportPageConfig.pageInfos.get(pageKey);
            pageInfo.setQueryParams(params);
        } else {
            //此处将上一个页面参数取出
            if (!TextUtils.isEmpty(currentPageKey)) {
                // The outgoing page becomes the source, and its version, URL and name fill
                // fromMid, fromUrl and fromPage.
                previousPageKey = currentPageKey;
                if (ReportPageConfig.pageInfos != null && ReportPageConfig.pageInfos.get(previousPageKey) != null) {
                    PageInfo pageInfo = ReportPageConfig.pageInfos.get(previousPageKey);
                    fromMid = pageInfo.getVersion();
                    fromUrl = pageInfo.buildUrl();
                    fromPage = pageInfo.getPageName();
                }
            }
            //此处切换当前页面
            if (!TextUtils.isEmpty(pageKey)) {
                currentPageKey = pageKey;
                if (ReportPageConfig.pageInfos != null && ReportPageConfig.pageInfos.get(currentPageKey) != null) {
                    PageInfo pageInfo = ReportPageConfig.pageInfos.get(currentPageKey);
                    // Params are set before buildUrl so the new url carries them; unlike
                    // switchPage, the same key is switched again and module is left as it is.
                    pageInfo.setQueryParams(params);
                    mid = pageInfo.getVersion();
                    url = pageInfo.buildUrl();
                    pageCode = pageInfo.getPageName();
                }
            }
        }
        return this;

    }

    public ReportHelper setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ReportHelper setFromPageKey(String fromPageKey) {
        this.fromPageKey = fromPageKey;
        return this;
    }

    public ReportHelper endPerformance(String tag,String key) {
        // With no key the timing is filed under the current mid; with a key, that key must have a
        // PageInfo and its version is used. Nothing happens unless beginPerformance stored a start
        // for this tag, and with a key a tag that has already ended is not ended again.
        if (TextUtils.isEmpty(key) || (ReportPageConfig.pageInfos != null && ReportPageConfig.pageInfos.get(key) != null)) {
            String Mid;
            if(TextUtils.isEmpty(key)){
                Mid = mid;
            } else {
                Mid = ReportPageConfig.pageInfos.get(key).getVersion();
            }
            if(performanceMap == null || performanceMap.get(Mid) == null ||
                    performanceMap.get(Mid).get(tag) == null ||
                    (!TextUtils.isEmpty(key) && performanceMap.get(Mid).get(tag + "_end") != null) )
                return this;
            HashMap<String, Long> perforMap = performanceMap.get(Mid);
            // Stores elapsed milliseconds as tag_end: a start at 1000 and an end at 1350 give 350.
            perforMap.put(tag + "_end", System.currentTimeMillis() - perforMap.get(tag));
            performanceMap.put(Mid, perforMap);

            // A keyed page reports once both ShowTime and RenderTime have ended, while an unkeyed
            // call reports at once; the entry is then nulled so the next beginPerformance starts a
            // fresh map.
            if((performanceMap.get(Mid).containsKey("ShowTime_end") &&
                    performanceMap.get(Mid).containsKey("RenderTime_end")) || TextUtils.isEmpty(key)) {
                reportPerformance(Mid);
                performanceMap.put(Mid, null);
            }
        }
        return this;
    }

    public ReportHelper beginPerformance(String tag,String key) {
        if (TextUtils.isEmpty(key) || (ReportPageConfig.pageInfos != null && ReportPageConfig.pageInfos.get(key) != null)) {
            if(performanceMap == null)
                return this;
            String Mid;
            if(TextUtils.isEmpty(key)){
                Mid = mid;
            } else {
                Mid = ReportPageConfig.pageInfos.get(key).getVersion();
            }
            HashMap<String, Long> perforMap;
            if(performanceMap.get(Mid) == null) {
                perforMap = new HashMap<>();
            } else {
                perforMap = performanceMap.get(Mid);
            }
            //当使用key上报时做此效验
            if(!TextUtils.isEmpty(key) && perforMap.containsKey(tag))
                return this;
            // Without a key, beginning the same tag again overwrites its start time.
            perforMap.put(tag, System.currentTimeMillis());
            performanceMap.put(Mid, perforMap);
        }
        return this;
    }

    public ReportHelper clearExposedPrefix(String prefix) {
        // Flushes pending rows first so their keys are in exposedKeys before the prefix removal;
        // afterwards addExposure accepts keys starting with the prefix again. An empty prefix
        // removes nothing.
        flushExposures();
        if (exposedKeys == null) {
            exposedKeys = new ArrayList<>();
        } else if (!TextUtils.isEmpty(prefix)) {
            List<String> toRemove = new ArrayList<>();
            for (String key : exposedKeys) {
                if (key.startsWith(prefix)) {
                    toRemove.add(key);
                }
            }
            exposedKeys.removeAll(toRemove);
        }
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long getStartTime() {
        return startTime;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * trans appid to type
     */
    public int getGameType() {
        return ListUtils.getInstance().parseIntSafe(appId);
    }


    public String getMid() {
        return mid;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public String getPageKey() {
        return currentPageKey;
    }

    public String getPageCode() {
        return pageCode;
    }

    public String getModule() {
        return module;
    }


    public boolean isDurationSet() {
        return durationSet;
    }

    public String buildExtraJson() {
        if (extraJson == null) {
            extraJson = new JSONObject();
        }
        extraJson.put("from_page", fromPage);
        PageInfo pageInfo = null;
        String lastModel = "";
        // from_model is the current page's PageInfo extra when that page is configured; otherwise
        // it is lastModule if no duration was set and lastModule is non-empty, else the current
        // module.
        if (ReportPageConfig.pageInfos != null && ReportPageConfig.pageInfos.get(currentPageKey) != null) {
            pageInfo = ReportPageConfig.pageInfos.get(currentPageKey);
            lastModel = pageInfo.getExtra();
        } else {
            if (!isDurationSet() && !TextUtils.isEmpty(lastModule)) {
                lastModel = lastModule;
            } else {
                lastModel = module;
            }
        }
        extraJson.put("from_model", lastModel);
        extraJson.put("from_url", fromUrl);
        extraJson.put("source_from", sourceFrom);
        return extraJson.toJSONString();
    }

    /**
     * exposure key: page + pageType + title
     */
    public ReportHelper addExposure(String page, String index, String pageType, String title, String avid, String isAIsent, String from_spmid) {
        try {
            String key = "";
            // Deduplicates against flushed and pending keys alike; page "home", pageType "1" and
            // title "A" give the key "home1A".
            key = page + pageType + title;
            if (exposureMap != null && !exposedKeys.contains(key)) {
                if (!exposureMap.containsKey(key)) {
                    JSONObject objectExta = new JSONObject();
                    objectExta.put("page", (TextUtils.isEmpty(page) ? "" : page));
                    objectExta.put("title", (TextUtils.isEmpty(title) ? "" : title));
                    objectExta.put("avid", (TextUtils.isEmpty(avid) ? "" : avid));
                    objectExta.put("isAIsent", (TextUtils.isEmpty(isAIsent) ? "" : isAIsent));
                    objectExta.put("from_spmid", (TextUtils.isEmpty(from_spmid) ? "" : from_spmid));
                    String strExtra = JSONObject.toJSONString(objectExta);

                    String[] exposureArray = new String[17];
                    exposureArray[0] = appId;
                    exposureArray[1] = appDomain;
                    exposureArray[2] = url;
                    exposureArray[3] = mid;
                    exposureArray[4] = actionType;
                    exposureArray[5] = fromUrl;
                    exposureArray[6] = fromMid;
                    exposureArray[7] = sessionId;
                    exposureArray[8] = "";
                    exposureArray[9] = sanitize(strExtra);
                    exposureArray[10] = sdkVersion;
                    exposureArray[11] = resolution;
                    exposureArray[12] = sourceType;
                    // Integer.parseInt throws for a null or non-numeric index, and the catch below
                    // then drops this exposure silently; a negative index is sent as "".
                    exposureArray[13] = (Integer.parseInt(index) < 0 ? "" : index);
                    exposureArray[14] = "";
                    exposureArray[15] = pageType;
                    exposureArray[16] = buildExtraJson();

                    exposureMap.put(key, exposureArray);
                }
            }
        } catch (Throwable e) {
        }
        return this;
    }

    public ReportHelper addExposures(JSONArray exposures) {
        if (exposureMap == null) exposureMap = new SimpleArrayMap<>();
        if (exposedKeys == null) exposedKeys = new ArrayList<>();
        // Rows are keyed by array position "0", "1" and so on, so they bypass the exposedKeys
        // check and overwrite rows at the same positions left from an earlier call that was not
        // flushed.
        for (int i = 0; i < exposures.size(); i++) {
            JSONObject object = exposures.getJSONObject(i);
            // Each object updates the shared bGameFrom; a blank value leaves the previous one,
            // which then applies to this row and to later reports.
            setBGameFrom(object.getString("bGameFrom"));
            String[] exposureArray = new String[17];
            exposureArray[0] = appId;
            exposureArray[1] = appDomain;
            // Per-item url, spmId, preUrl and spmIdFrom override the current page fields when
            // present; here slot 4 holds pageType and slot 12 browser, unlike the layout in
            // addExposure.
            exposureArray[2] = object.getString("url") == null ? url : object.getString("url");
            exposureArray[3] = object.getString("spmId") == null ? mid : object.getString("spmId");
            exposureArray[4] = object.getString("pageType");
            exposureArray[5] = object.getString("preUrl") == null ? fromUrl : object.getString("preUrl");
            exposureArray[6] = object.getString("spmIdFrom") == null ? fromMid : object.getString("spmIdFrom");
            exposureArray[7] = sessionId;
            exposureArray[8] = "";
            exposureArray[9] = object.getString("extra");
            exposureArray[10] = sdkVersion;
            exposureArray[11] = resolution;
            exposureArray[12] = object.getString("browser");
            exposureArray[13] = object.getString("index");
            exposureArray[14] = "";
            exposureArray[15] = object.getString("value");
            exposureArray[16] = TextUtils.isEmpty(bGameFrom) ? buildExtraJson() : bGameFrom;
            exposureMap.put(String.valueOf(i), exposureArray);
        }
        return this;
    }

    /**
     * Turns each "|" into a space, so "a|b" becomes "a b"; null or empty gives "".
     */
    private String sanitize(String input) {
        return TextUtils.isEmpty(input) ? "" : input.replaceAll("\\|", " ");
    }

    public ReportHelper reportView() {
        // No view is reported while url equals fromUrl, for example when the source page is the
        // page itself.
        if (url.equals(fromUrl)) {
            return this;
        }
        eventId = "001260";
        InfoEyesManager.getInstance().report(false, eventId,
                appId, appDomain, url, mid, actionType, fromUrl, fromMid, sessionId, duration + "", sanitize(extra), sdkVersion, resolution, sourceType, TextUtils.isEmpty(bGameFrom) ? buildExtraJson() : bGameFrom);
        BLog.d("ReportHelper","viewReport: mid " + mid + "," + "url " + url + " ," + "midFrom " + fromMid + ","
                + "urlFrom " + fromUrl + " ," + "bGameFrom " + (TextUtils.isEmpty(bGameFrom) ? buildExtraJson() : bGameFrom) + ","
                + "duration " + duration);
        return this;
    }

    public ReportHelper reportClick() {
        eventId = "001263";
        InfoEyesManager.getInstance().report(false, eventId, gaData, pageCode, module, value,
                appId, appDomain, url, mid, actionType, fromUrl, fromMid, sessionId, sanitize(extra), sdkVersion, TextUtils.isEmpty(bGameFrom) ? buildExtraJson() : bGameFrom);
        BLog.d("ReportHelper","clickReport: " + "gadata " + gaData + "," + "module " + module + ","
                + "mid " + mid + "," + "url " + url + " ," + "value " + value + "," + "mExtra " + extra + ","
                + "bGameFrom " + (TextUtils.isEmpty(bGameFrom) ? buildExtraJson() : bGameFrom));
        // value and extra are reset so they apply to a single click; the other click fields
        // persist.
        value = "";
        extra = "";
        return this;
    }

    /**
     * 上报页面性能数据
     */
    private ReportHelper reportPerformance(String Mid) {
        if (TextUtils.isEmpty(Mid) || performanceMap == null || performanceMap.get(Mid) == null)
            return this;
        eventId = "001473";
        JSONObject perforJson = new JSONObject();
        HashMap<String, Long> perforMap;
        perforMap = performanceMap.get(Mid);
        // Every key, the _end ones included, is looked up with "_end" appended: ShowTime maps to
        // its elapsed time, while ShowTime_end maps to null, which fastjson's default
        // serialization leaves out.
        for (Object keyA : perforMap.keySet()){
            perforJson.put((String)keyA, perforMap.get(keyA + "_end"));
        }
        String perforJsonStr = JSONObject.toJSONString(perforJson);
        InfoEyesManager.getInstance().report(false, eventId, pageCode, Mid, "", "", perforJsonStr, appDomain);
        BLog.d("ReportHelper","performanceReport: mid " + Mid + "," + "args " + perforJsonStr);
        return this;
    }

    public ReportHelper flushExposures() {
        if (exposureMap != null) {
            eventId = "001556";
            long currentTime = System.currentTimeMillis();
            // All pending rows go in one reportPairs call, each stamped with the same formatted
            // time; an empty map still passes an empty array.
            Pair<String, String[]>[] args = new Pair[exposureMap.size()];
            for (int i = 0; i < exposureMap.size(); ++i) {
                args[i] = Pair.create(TimeUtils.format4(currentTime), exposureMap.valueAt(i));
                // Recording flushed keys keeps addExposure from queuing them again; rows from
                // addExposures add their position keys here too.
                if (exposedKeys != null)
                    exposedKeys.add(exposureMap.keyAt(i));
                StringBuilder stringBuilder = new StringBuilder();
                for (String Value : exposureMap.valueAt(i)) {
                    stringBuilder.append(Value + " ");
                }
                BLog.d("ReportHelper","exposeReport: key " + exposureMap.keyAt(i) + "," + "value " + stringBuilder.toString());
            }

            InfoEyesManager.getInstance().reportPairs(false, eventId, args);
            exposureMap.clear();
        }
        return this;
    }

    public void onPageStart(String pageKey) {
        if (!TextUtils.isEmpty(pageKey)) {
            switchPage(pageKey);
            loadFromPage();
        }
        // Page callbacks send action type "1"; the session callbacks send "2".
        actionType = "1";
        startTime = System.currentTimeMillis();
        duration = 0L;
        reportView();
    }

    public void onPageStop(String fromPage) {
        // The given page becomes fromPageKey, which the next onPageStart uses as its source page.
        if (!TextUtils.isEmpty(fromPage))
            fromPageKey = fromPage;
        actionType = "1";
        // Duration is the time since the last start or stop call, so startTime 10000 and now 25000
        // give 15000 ms; startTime then restarts so the next stop measures from here.
        duration = System.currentTimeMillis() - startTime;
        startTime = System.currentTimeMillis();
        reportView();
    }

    public void onSessionStart() {
        actionType = "2";
        startTime = System.currentTimeMillis();
        duration = 0L;
        reportView();
    }

    public void onSessionStop() {
        actionType = "2";
        duration = System.currentTimeMillis() - startTime;
        startTime = System.currentTimeMillis();
        reportView();
    }

    public void setInstance(ReportHelper reportHelper) {
        // Replaces the instance that getInstance returns, without taking the lock getInstance
        // uses.
        instance = reportHelper;
    }

    /**
     * 清除pv静态数据
     */
    public void clearInstance() {
        // With pageInfos null, every page lookup falls through its null guard until getInstance
        // builds a new instance, whose constructor calls initPageInfos again.
        ReportPageConfig.pageInfos = null;
        instance = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly; performanceMap is written as a
        // Serializable.
        dest.writeString(this.eventId);
        dest.writeString(this.resolution);
        dest.writeString(this.currentPageKey);
        dest.writeString(this.previousPageKey);
        dest.writeString(this.fromPageKey);
        dest.writeString(this.appId);
        dest.writeString(this.appDomain);
        dest.writeString(url);
        dest.writeString(this.mid);
        dest.writeString(this.actionType);
        dest.writeString(this.fromUrl);
        dest.writeString(this.fromMid);
        dest.writeString(this.sessionId);
        dest.writeLong(this.duration);
        dest.writeString(this.extra);
        dest.writeString(this.sdkVersion);
        dest.writeString(this.sourceType);
        dest.writeLong(this.startTime);
        dest.writeString(this.gaData);
        dest.writeString(this.pageCode);
        dest.writeString(this.fromPage);
        dest.writeString(this.module);
        dest.writeString(this.value);
        dest.writeSerializable(this.performanceMap);
    }

    public static final Creator<ReportHelper> CREATOR = new Creator<ReportHelper>() {
        @Override
        public ReportHelper createFromParcel(Parcel source) {
            return new ReportHelper(source);
        }

        @Override
        public ReportHelper[] newArray(int size) {
            return new ReportHelper[size];
        }
    };

    /**
     * Object.clone copies fields shallowly, so the copy shares performanceMap, exposureMap,
     * exposedKeys and extraJson with the original; because the class implements Cloneable, clone
     * does not throw here and the null return is not reached.
     */
    public ReportHelper copy(){
        ReportHelper report = null;
        try{
            report = (ReportHelper)super.clone();
        }catch(CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return report;
    }
}
