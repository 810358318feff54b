package com.bilibili.search.api;

import android.support.annotation.Nullable;

/**
 * Rank item carrying only a tag name; icon URL and uri are always null and word type always 0.
 */
public class SearchTagItem implements SearchRankItem {

    @Nullable
    public String tagName;

    public int type;

    /** The row id of a recent query in the suggestion provider (a history tag deletes its row by it). */
    public long id;

    @Override
    public String getTagName() {
        return tagName;
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getWordType() {
        return 0;
    }

    @Nullable
    @Override
    public String getUri() {
        return null;
    }

    @Override
    public String getNameType() {
        return SearchItemUtils.defaultNameType(this);
    }

    @Override
    public int getStatusIcon() {
        return SearchItemUtils.defaultStatusIcon(this);
    }
}
