package com.bilibili.column.api.response;

import java.util.List;

/** A page of an author's articles, with the author's read lists and their count. */
public class BaseListItemData<T> {
    public List<T> list;
    public List<ArticleList> articleList;
    public int listsCount;
}
