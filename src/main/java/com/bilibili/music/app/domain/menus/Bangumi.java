/*
 * fastjson model of a season entry. JSONField maps snake_case keys such as season_id onto the
 * camelCase fields, while title, cover and rating bind by their own names. Rating nests a score
 * and a count.
 */
package com.bilibili.music.app.domain.menus;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Bangumi {
    @JSONField(name = "season_id")
    public long seasonId;
    public String title;
    public String cover;
    @JSONField(name = "media_id")
    public long mediaId;
    @JSONField(name = "total_count")
    public long totalCount;
    @JSONField(name = "play_count")
    public long playCount;
    @JSONField(name = "follow_count")
    public long followCount;
    @JSONField(name = "season_type")
    public String seasonType;
    @JSONField(name = "season_type_name")
    public String seasonTypeName;
    public Rating rating;

    @Keep
    public static class Rating {
        public float score;
        public long count;
    }
}
