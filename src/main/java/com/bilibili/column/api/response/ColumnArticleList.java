package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A read list with its articles, its author and whether the account follows the author. */
@Keep
public class ColumnArticleList implements java.io.Serializable {
    @JSONField(name = "list")
    public ArticleList list;
    @JSONField(name = "articles")
    public List<Article> articles;
    @JSONField(name = "author")
    public Author author;
    @JSONField(name = "attention")
    public boolean attention;
    /** true: newest first. */
    @JSONField(name = "order")
    public boolean order;

    public List<Article> getArticles() {
        return articles;
    }

    public Author getAuthor() {
        return author;
    }

    public boolean isAttention() {
        return attention;
    }

    public boolean getAuthorVip() {
        return author != null && author.isVip();
    }
}
