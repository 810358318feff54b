/*
 * Converts a response body into a SearchEasterEggConfig. The envelope fields are read first. Only
 * when code is 0 and a data array is present is each element bound to SearchEasterEggItem,
 * filtered, and given an image URL rewritten for the requested size. The width and height given to
 * the constructor apply to every image item this parser handles.
 */
package com.bilibili.search.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.BodyConverter;
import app.player.ImageUrlProcessor;
import app.player.UrlBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SearchEasterEggParser implements BodyConverter<SearchEasterEggConfig> {

    private int width;
    private int height;

    public SearchEasterEggParser(int reqWidth, int reqHeight) {
        width = reqWidth;
        height = reqHeight;
    }

    @NonNull
    @Override
    public SearchEasterEggConfig parseResponse(ResponseBody body) throws IOException, RuntimeException {
        SearchEasterEggConfig result = new SearchEasterEggConfig();
        JSONObject jsonObject = JSON.parseObject(body.string());
        result.code = jsonObject.getIntValue("code");
        result.message = jsonObject.getString("message");
        result.ttl = jsonObject.getIntValue("ttl");
        result.version = jsonObject.getString("ver");
        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
        // For a non-zero code or missing data, list is never assigned and keeps whatever the new
        // config starts with.
        if (result.code == 0 && dataJsonArray != null) {
            result.list = parseItems(dataJsonArray);
        }
        return result;
    }

    private List<SearchEasterEggItem> parseItems(JSONArray dataJsonArray) {
        int length = dataJsonArray.size();
        List<SearchEasterEggItem> items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            SearchEasterEggItem item = dataJsonArray.getObject(i, SearchEasterEggItem.class);
            // Items rejected by isInvalid are dropped before the type is checked.
            if (isInvalid(item)) {
                continue;
            }
            // url过滤
            if ("img".equalsIgnoreCase(item.type)) {
                // Image items get a URL built through ImageUrlProcessor for width by height with a
                // .webp suffix; "mov" items keep their URL, and any other type is dropped.
                UrlBuilder.UrlParams param = UrlBuilder.UrlParams.create(item.url == null ? "" : item.url, width, height, true, ".webp");
                item.url = ImageUrlProcessor.getInstance().buildUrl(param);
                items.add(item);
            } else if ("mov".equalsIgnoreCase(item.type)) {
                items.add(item);
            }
        }
        return items;
    }

    private boolean isInvalid(SearchEasterEggItem item) {
        // An item is kept only with a positive id and size and a non-empty url, name, hash and
        // type; a null string counts as empty.
        return !(item.id > 0 && item.size > 0 && !TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(item.name)
                && !TextUtils.isEmpty(item.hash) && !TextUtils.isEmpty(item.type) && !TextUtils.isEmpty(item.name));
    }
}
