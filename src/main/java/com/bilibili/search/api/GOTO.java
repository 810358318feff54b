package com.bilibili.search.api;

/**
 * What a search result opens (its goto), the layout that shows it ("bili_" + goto + "_layout",
 * the name SearchResultParser builds for a goto) and the item class that the parser reads it into.
 */
public enum GOTO {
    VIDEO("video", SearchVideoItem.class),
    BANGUMI("bangumi", SearchBangumiItem.class),
    COMIC("comic", SearchComicItem.class),
    STAR("star", SearchStarItem.class),
    ARTICLE("article", SearchArticleItem.class),
    LIVE("live", BaseSearchItem.class),
    TICKET("ticket", BaseSearchItem.class),
    PRODUCT("product", BaseSearchItem.class),
    SPECIAL("special", SearchSpecialItem.class),
    RECOMMEND_WORD("recommend_word", SearchRecommendWordItem.class),
    NO_RESULT("no_result", BaseSearchItem.class);

    private final String value;
    private final Class<? extends BaseSearchItem> impl;

    GOTO(String value, Class<? extends BaseSearchItem> impl) {
        this.value = value;
        this.impl = impl;
    }

    public String getValue() {
        return value;
    }

    public String getLayout() {
        return "bili_" + value + "_layout";
    }

    public Class<? extends BaseSearchItem> getImpl() {
        return impl;
    }
}
