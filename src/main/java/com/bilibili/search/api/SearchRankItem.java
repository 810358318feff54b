/*
 * Read-only view of a ranked search keyword: its tag text, status drawable, name-type prefix, icon
 * URL, word type and URI.
 */
package com.bilibili.search.api;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

public interface SearchRankItem {
    @Nullable
    String getTagName();

    @DrawableRes
    int getStatusIcon();

    String getNameType();

    @Nullable
    String getIconUrl();

    @Nullable
    int getWordType();

    @Nullable
    String getUri();
}
