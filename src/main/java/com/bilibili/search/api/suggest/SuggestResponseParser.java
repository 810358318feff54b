package com.bilibili.search.api.suggest;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.search.api.SearchSuggest;
import com.bilibili.search.stardust.suggest.SugType;

import java.io.IOException;
import java.util.ArrayList;

import app.player.ResponseConverter;
import okhttp3.ResponseBody;

/**
 * Reads the search box's suggestions: each item as the word class of its term type (a season's
 * PgcSugWord, an uploader's UserSugWord, else a plain SearchSuggestItem), with the reply's track id.
 */
public class SuggestResponseParser implements ResponseConverter<GeneralResponse<SearchSuggest>> {

    @NonNull
    @Override
    public GeneralResponse<SearchSuggest> parseResponse(ResponseBody body) throws IOException {
        GeneralResponse<SearchSuggest> ret = new GeneralResponse<>();
        JSONObject json = JSON.parseObject(body.string());
        ret.code = json.getIntValue("code");
        ret.message = json.getString("message");
        ret.ttl = json.getIntValue("ttl");
        JSONObject data = json.getJSONObject("data");
        if (ret.code == 0 && data != null) {
            SearchSuggest suggest = new SearchSuggest();
            suggest.trackId = data.getString("trackid");
            suggest.list = new ArrayList<>();
            JSONArray items = data.getJSONArray("list");
            for (int i = 0; items != null && i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                int type = item.getIntValue("term_type");
                Class<? extends SearchSuggestItem> wordClass = type == SugType.PGC_NEW.getValue() ? PgcSugWord.class
                        : type == SugType.USER_NEW.getValue() ? UserSugWord.class : SearchSuggestItem.class;
                SearchSuggestItem word = JSON.toJavaObject(item, wordClass);
                word.trackId = suggest.trackId;
                suggest.list.add(word);
            }
            ret.data = suggest;
        }
        return ret;
    }
}
