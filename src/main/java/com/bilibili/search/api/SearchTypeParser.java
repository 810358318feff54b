/*
 * Parses a typed search response body into a GeneralResponse that holds a BiliSearchResultTypeNew.
 * The envelope fields are read every time. Data is parsed only when code is 0, taking the page
 * count, track id and an item list. The page type given to the constructor picks the single Java
 * class that every item is bound to, so one parser serves one kind of result page.
 */
package com.bilibili.search.api;

import android.support.annotation.NonNull;

import app.player.BodyConverter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.search.result.pages.BiliMainSearchResultPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SearchTypeParser implements BodyConverter<GeneralResponse<BiliSearchResultTypeNew>> {

    private int pageType;

    public SearchTypeParser(int pageType) {
        this.pageType = pageType;
    }

    @NonNull
    @Override
    public GeneralResponse<BiliSearchResultTypeNew> parseResponse(ResponseBody body) throws IOException {
        JSONObject jsonObject = JSON.parseObject(body.string());
        GeneralResponse<BiliSearchResultTypeNew> response = new GeneralResponse<>();
        response.code = jsonObject.getIntValue("code");
        response.message = jsonObject.getString("message");
        response.ttl = jsonObject.getIntValue("ttl");
        if (response.code == 0) {
            response.data = parseResult(jsonObject.getJSONObject("data"));
        }
        return response;
    }

    private BiliSearchResultTypeNew parseResult(JSONObject dataObject) {
        BiliSearchResultTypeNew result = new BiliSearchResultTypeNew();
        result.totalPages = dataObject.getIntValue("pages");
        result.trackId = dataObject.getString("trackid");
        result.items = parseItems(dataObject.getJSONArray("items"));
        return result;
    }

    private List<Object> parseItems(JSONArray jsonArray) {
        List<Object> items = new ArrayList<>();
        if (jsonArray != null) {
            // getItemClass runs only when the items array exists, so an unsupported page type
            // throws only for responses that carry items; an absent array gives an empty list.
            Class<?> clazz = getItemClass();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Null elements are skipped, so the list can be shorter than the array.
                if (jsonObject != null) {
                    items.add(jsonObject.toJavaObject(clazz));
                }
            }
        }
        return items;
    }

    /**
     * Only the user page maps to SearchUpperItem and the column page to Column; any other page
     * type throws IllegalArgumentException, e.g. 5 gives the message "type = 5".
     */
    public Class<?> getItemClass () {
        Class<?> clazz;
        if (pageType == BiliMainSearchResultPage.PageTypes.PAGE_USER.getPageType()) {
            clazz = SearchUpperItem.class;
        } else if (pageType == BiliMainSearchResultPage.PageTypes.PAGE_COLUME.getPageType()) {
            clazz = Column.class;
        } else {
            throw new IllegalArgumentException("type = " + pageType);
        }
        return clazz;
    }
}
