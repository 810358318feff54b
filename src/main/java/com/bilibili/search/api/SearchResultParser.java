/*
 * Converts a search response body into a GeneralResponse whose data holds the track id, attribute,
 * page, easter egg, nav entries and typed result items. parseResponse reads the envelope and
 * passes the data object to parseSearchResult, which collects nav entries and hands the item array
 * to parseItems. For each item, parseItems picks a view type from its goto and optional view_type,
 * choosing between a registered item class and a dynamic feed template. Entries it cannot render
 * are reported and dropped. The keyword given to the constructor is stamped on every kept item and
 * passed along in each error report.
 */
package com.bilibili.search.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.FeedEngine;
import app.player.ResponseConverter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.bilibili.bilifeed.FeedManager;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.search.SearchReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import tv.danmaku.android.log.BLog;

public class SearchResultParser implements ResponseConverter<GeneralResponse<SearchResultAll>> {
    /**
     * Query text copied into each parsed item and into template error reports; may be null.
     */
    @Nullable
    private String keyword;

    public SearchResultParser(@Nullable String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public GeneralResponse<SearchResultAll> parseResponse(ResponseBody r) throws IOException {
        GeneralResponse<SearchResultAll> ret = new GeneralResponse<>();
        JSONObject jsonObject = JSON.parseObject(r.string());
        ret.code = jsonObject.getIntValue("code");
        ret.message = jsonObject.getString("message");
        ret.ttl = jsonObject.getIntValue("ttl");
        if (ret.code == 0) {
            ret.data = parseSearchResult(jsonObject.getJSONObject("data"), keyword);
        }
        return ret;
    }

    public static SearchResultAll parseSearchResult(JSONObject data, @Nullable String keyword) {
        SearchResultAll searchResult = new SearchResultAll();
        searchResult.trackId = data.getString("trackid");
        searchResult.attribute = data.getShort("attribute");
        searchResult.page = data.getIntValue("page");
        searchResult.easterEgg = TypeUtils.castToJavaBean(data.getJSONObject("easter_egg"), SearchResultAll.EasterEgg.class);
        ArrayList<SearchResultAll.NavInfo> navInfos = new ArrayList<>();
        JSONArray navArray = data.getJSONArray("nav");
        // Nav entries that fail to cast to NavInfo come back null and are dropped; a missing nav
        // array yields an empty list rather than null.
        if (navArray != null) {
            for (int j = 0; j < navArray.size(); j++) {
                SearchResultAll.NavInfo info = TypeUtils.castToJavaBean(navArray.get(j), SearchResultAll.NavInfo.class);
                if (info != null) {
                    navInfos.add(info);
                }
            }
        }
        searchResult.nav = navInfos;
        JSONArray itemArray = data.getJSONArray("item");
        searchResult.items = parseItems(itemArray, searchResult.trackId, keyword);
        return searchResult;
    }

    /**
     * Returns a new list, empty when the array is null; kept entries stay in their original order,
     * and skipped ones leave no gap.
     */
    private static ArrayList<BaseSearchItem> parseItems(JSONArray itemArray, @Nullable String trackId, @Nullable String keyword) {
        ArrayList<BaseSearchItem> items = new ArrayList<>();
        if (itemArray == null) {
            return items;
        }
        int size = itemArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject each = itemArray.getJSONObject(i);
            if (each == null || TextUtils.isEmpty(each.getString("title"))) {
                // item entity is null
                // or no title
                continue;
            }
            String goTo = each.getString("goto");
            if (TextUtils.isEmpty(goTo)) {
                // no goto
                continue;
            }
            // Null when the goto value has no registered item class; such items can still render
            // through a dynamic template.
            GOTO go = BaseSearchItem.sMap.get(goTo);
            BaseSearchItem searchItem = null;
            String layout = each.getString("view_type");
            // When the server sends no view_type, the layout comes from the registered entry, or,
            // for an unregistered goto "x", is built as "bili_x_layout".
            boolean viewTypeGiven = !TextUtils.isEmpty(layout);
            if (TextUtils.isEmpty(layout)) {
                layout = go != null ? go.getLayout() : layoutName(goTo);
            }
            // Two candidate view types: the hash of the layout name, for registered layouts, and
            // the hash of "dynamic_" plus the name, for templates.
            int viewType = layout.hashCode();
            int dynamicViewType = dynamicLayoutHash(layout);
            int currentViewType = viewType; // final viewType
            // Registered means the goto is known and the chosen layout is exactly its own, so a
            // server view_type that differs counts as unregistered.
            boolean isRegistered = go != null && go.getLayout().equals(layout);
            boolean isTemplateAvailable = false; // IS THERE ANY AVAILABLE TEMPLATE
            FeedEngine templateInfo = FeedManager.getInstance().getTemplate("search_result");
            // A template is considered only when view_type came from the server; in that case the
            // dynamic hash becomes the final view type.
            if (viewTypeGiven && templateInfo != null && templateInfo.hasCardInfo(dynamicViewType)) {
                isTemplateAvailable = true;
                currentViewType = dynamicViewType;
            }
            // When neither route applies, the item is reported: an unknown goto is dropped, and a
            // known one falls back to its own layout and view type.
            if (!isRegistered && !isTemplateAvailable) {
                // neither registered nor available template
                // report and use default
                SearchReporter.reportTempletError(keyword, trackId, goTo, each.getString("param"), i, layout);
                if (go == null) {
                    continue;
                }
                layout = go.getLayout();
                viewType = layout.hashCode();
                currentViewType = viewType;
            }
            if (go != null) {
                try {
                    // Binds the JSON to the goto's item class; a failure is only logged and leaves
                    // searchItem null for the template path below.
                    searchItem = each.toJavaObject(go.getImpl());
                } catch (Exception e) {
                    BLog.e(e.getMessage());
                }
            }
            // Without a typed item, only a template can still show the entry; otherwise it is
            // reported, possibly a second time for the same entry, and skipped.
            if (searchItem == null) {
                if (!isTemplateAvailable) {
                    // not available template
                    SearchReporter.reportTempletError(keyword, trackId, goTo, each.getString("param"), i, layout);
                    continue;
                }
                // use template
                try {
                    // Binds only the common BaseSearchItem fields; the full JSON is kept in
                    // jsonObj below.
                    searchItem = TypeUtils.cast(each, BaseSearchItem.class, ParserConfig.getGlobalInstance());
                } catch (Exception e) {
                    BLog.e(e.getMessage());
                }
                if (searchItem == null) {
                    SearchReporter.reportTempletError(keyword, trackId, goTo, each.getString("param"), i, layout);
                    continue;
                }
            }
            // Assigned after binding, so these values replace whatever the payload bound into
            // them.
            searchItem.viewType = currentViewType;
            searchItem.jsonObj = each;
            searchItem.keyword = keyword;
            // Only no-result items get the response-level track id; other items keep whatever
            // their own JSON supplied.
            if (GOTO.NO_RESULT.getValue().equals(searchItem.goTo)) {
                searchItem.trackId = trackId;
            }
            // Strips recommended words with empty titles before the item is added.
            filterEmptyWords(searchItem);
            items.add(searchItem);
        }
        return items;
    }

    @NonNull
    private static String layoutName(String goTo) {
        return "bili_" + goTo + "_layout";
    }

    // view type for a dynamic template, derived from the layout name
    private static int dynamicLayoutHash(String layoutName) {
        return ("dynamic_" + layoutName).hashCode();
    }

    /**
     * Mutates the item's list in place through the iterator; items of other types, or with a null
     * list, are left untouched.
     */
    private static void filterEmptyWords(BaseSearchItem item) {
        if (item instanceof SearchRecommendWordItem) {
            SearchRecommendWordItem preItem = (SearchRecommendWordItem) item;
            if (preItem.list != null) {
                Iterator<SearchRecommendWordItem.RecommendWord> iterator = preItem.list.iterator();
                while (iterator.hasNext()) {
                    SearchRecommendWordItem.RecommendWord word = iterator.next();
                    if (TextUtils.isEmpty(word.title)) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
