/*
 * Search rank entry bound from JSON through the JSONField names and exposed through the
 * SearchRankItem getters. Most getters return the raw field, but the status icon and the name type
 * are derived for display.
 */
package com.bilibili.search.api;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ResIds;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SearchRank implements SearchRankItem {
    @Nullable
    @JSONField(name = "keyword")
    public String mKeyword;
    @Nullable
    @JSONField(name = "param")
    public String param;
    @Nullable
    @JSONField(name = "status")
    public String mStatus;
    @Nullable
    @JSONField(name = "icon")
    public String mIconUrl;
    @Nullable
    @JSONField(name = "goto")
    public String gotoPlace;
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
    @Nullable
    @JSONField(name = "name_type")
    public String nameType;
    @Nullable
    @JSONField(name = "uri")
    public String uri;

    @Nullable
    @JSONField(name = "word_type")
    public int workType;

    @Nullable
    @Override
    public String getTagName() {
        return mKeyword;
    }

    /**
     * Gives the hot-keyword drawable only when status equals "hot" ignoring case, so "HOT" also
     * matches; any other status, or null, gives 0, meaning no icon.
     */
    @DrawableRes
    @Override
    public int getStatusIcon() {
        return "hot".equalsIgnoreCase(mStatus) ? ResIds.drawable.ic_search_hot_keyword : 0;
    }

    /**
     * Turns the name type into a prefix with a separator, so "tag" becomes "tag : "; null or empty
     * gives "", so callers can concatenate without a check.
     */
    @Override
    public String getNameType() {
        return TextUtils.isEmpty(nameType) ? "" : nameType + " : ";
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Nullable
    @Override
    public int getWordType() {
        return workType;
    }

    @Nullable
    @Override
    public String getUri() {
        return uri;
    }
}
