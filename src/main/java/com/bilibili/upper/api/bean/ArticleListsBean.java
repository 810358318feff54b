/*
 * Holds one page of article list results: paging data in the package's Page, the article items,
 * and the Type object with a name, tid and count.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ArticleListsBean {
    @JSONField(name = "page")
    public Page page;
    @JSONField(name = "articles")
    public List<ArticleItem> articles;
    @JSONField(name = "type")
    public Type type;
}
