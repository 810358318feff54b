/*
 * Converts a daily-news response body into a GeneralResponse that holds a flat list of DailyNews
 * rows. parseResponse copies the envelope fields and hands the "data" array to parseItems.
 * parseItems calls parseBody once per group and puts a header row in front of each non-empty
 * group. Type 0 marks a header and type 1 an entry, so a consumer can rebuild the groups from the
 * flat order.
 */
package com.bilibili.pegasus.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.BodyConverter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.pegasus.api.model.DailyNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

class DailyNewsParser implements BodyConverter<GeneralResponse<List<DailyNews>>> {

  @NonNull @Override public GeneralResponse<List<DailyNews>> parseResponse(ResponseBody responseBody)
      throws IOException {
    // The whole body is read into one string and parsed at once; a missing "code" or "ttl" becomes
    // 0 through getIntValue.
    JSONObject obj = JSON.parseObject(responseBody.string());
    GeneralResponse<List<DailyNews>> response = new GeneralResponse<>();
    response.code = obj.getIntValue("code");
    response.message = obj.getString("message");
    response.ttl = obj.getIntValue("ttl");
    JSONArray array = obj.getJSONArray("data");
    response.data = parseItems(array);
    return response;
  }

  /**
   * A null or missing "data" array gives an empty list, never null. Example: with two groups,
   * where the first body has three entries (one without "uri") and the second body is empty, the
   * result is a header followed by two entries, and the empty group adds nothing.
   */
  private List<DailyNews> parseItems(@Nullable JSONArray array) {
    List<DailyNews> newsList = new ArrayList<>();
    if (array == null) return newsList;
    final int length = array.size();
    for (int i = 0; i < length; i++) {
      // An exception in one group drops only that group, and the loop goes on with the next index.
      try {
        JSONObject object = array.getJSONObject(i);
        String spText = object.getString("title");
        String spSubtext = object.getString("desc");
        long spDate = object.getLongValue("date");
        String spCover = object.getString("cover");
        List<DailyNews> tmp = parseBody(object, spText, spSubtext, spDate, spCover);
        if (tmp == null || tmp.isEmpty()) continue;
        DailyNews header = new DailyNews();
        header.spText = spText;
        header.spSubtext = spSubtext;
        header.spDate = spDate;
        header.spCover = spCover;
        header.type = 0;
        // The header goes in at index 0 so that it comes before its own entries in newsList.
        tmp.add(0, header);
        newsList.addAll(tmp);
      } catch (Exception e) {
        // continue
      }
    }
    return newsList;
  }

  /**
   * Each entry copies its group's title, desc, date and cover, so every row carries its group's
   * context. It returns null when the group or its "body" is absent, and parseItems treats that
   * the same as an empty list.
   */
  private List<DailyNews> parseBody(JSONObject object, String spText, String spSubtext, long spDate,
      String spCover) {
    if (object == null) return null;
    JSONArray subArray = object.getJSONArray("body");
    if (subArray == null) return null;
    List<DailyNews> newsList = new ArrayList<>();
    for (int i = 0; i < subArray.size(); i++) {
      // A failing entry is dropped on its own, and the rest of the group is kept.
      try {
        JSONObject obj = subArray.getJSONObject(i);
        DailyNews news = new DailyNews();
        news.spText = spText;
        news.spSubtext = spSubtext;
        news.spDate = spDate;
        news.spCover = spCover;
        news.type = 1;
        news.title = obj.getString("title");
        // Entries with an empty title or uri are skipped; cover and the other fields may be
        // missing.
        if (TextUtils.isEmpty(news.title)) continue;
        news.cover = obj.getString("cover");
        news.uri = obj.getString("uri");
        if (TextUtils.isEmpty(news.uri)) continue;
        news.param = obj.getString("param");
        news.go = obj.getString("goto");
        news.name = obj.getString("name");
        news.duration = obj.getLongValue("duration");
        news.play = obj.getIntValue("play");
        news.danmaku = obj.getIntValue("danmaku");
        news.reply = obj.getIntValue("reply");
        news.favourite = obj.getIntValue("favourite");
        news.rid = obj.getLongValue("rid");
        news.rname = obj.getString("rname");
        news.tagId = obj.getIntValue("tag_id");
        news.tagName = obj.getString("tag_name");
        newsList.add(news);
      } catch (Exception ignored) {
      }
    }
    return newsList;
  }
}
